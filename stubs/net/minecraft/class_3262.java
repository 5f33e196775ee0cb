// Stand-in for the game's pack resources: the files of a pack.
package net.minecraft;

import java.io.IOException;

public interface class_3262 {
    /** The bytes of the pack's pack.mcmeta. */
    byte[] readMeta() throws IOException;
}
