// Stand-in for the game's pack source: offers packs to a pack repository.
package net.minecraft;

import java.util.function.Consumer;

public interface class_3285 {
    void method_14453(Consumer<class_3288> packConsumer);
}
