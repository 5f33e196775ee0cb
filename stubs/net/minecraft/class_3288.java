// Stand-in for the game's pack: an id whose pack.mcmeta could be read.
package net.minecraft;

public final class class_3288 {
    private final String id;

    private class_3288(String id) {
        this.id = id;
    }

    public String method_14463() {
        return id;
    }

    /** Opens the pack through its supplier; null where its pack.mcmeta can't be read. */
    public static class_3288 method_45275(String id, class_2561 title, boolean required, class_7680 resources,
                                          class_3264 type, class_3289 position, class_5352 source) {
        try {
            resources.open(id).readMeta();
            return new class_3288(id);
        } catch (Exception e) {
            return null;
        }
    }

    public interface class_7680 {
        class_3262 open(String name);
    }

    public enum class_3289 {
        field_14280
    }
}
