// Stand-in for the game's pack source kind.
package net.minecraft;

public enum class_5352 {
    field_25350
}
