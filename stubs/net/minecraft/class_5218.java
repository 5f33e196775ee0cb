// Stand-in for the game's level resource: a path inside the world folder.
package net.minecraft;

public final class class_5218 {
    /** The world folder itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    public final String path;

    private class_5218(String path) {
        this.path = path;
    }
}
