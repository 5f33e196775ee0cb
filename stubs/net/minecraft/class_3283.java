// Stand-in for the game's pack repository: the packs its sources offer, and which of them are enabled.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.fabricmc.loader.Loader;

public class class_3283 {
    private Set<class_3285> field_14227;
    private Map<String, class_3288> available = Map.of();
    private List<String> enabled = List.of();

    public class_3283(class_3285... sources) {
        field_14227 = Set.of(sources);
        Loader.applyMixins(this);
    }

    /** Rescans: asks each source for its packs and keeps them by id. */
    public void method_14445() {
        Map<String, class_3288> found = new TreeMap<>();
        for (class_3285 source : field_14227) {
            source.method_14453(pack -> found.put(pack.method_14463(), pack));
        }
        available = found;
    }

    public Collection<String> method_29206() {
        return available.keySet();
    }

    public Collection<String> method_29210() {
        return enabled;
    }

    /** Enables the given ids that are available, in their order. */
    public void setEnabled(Collection<String> packIds) {
        enabled = packIds.stream().filter(available::containsKey).toList();
    }
}
