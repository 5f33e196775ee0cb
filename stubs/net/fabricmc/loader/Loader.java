// Stand-in for the Fabric loader's part that this mod needs. It reads each fabric.mod.json on the class path and
// the mixin configs it names, creates each "main" entrypoint and calls onInitialize. Where the real loader weaves
// mixins into the host's classes, a host stand-in calls applyMixins(this) at the end of its constructor.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Loader {
    /** Mixin classes by the name of the class they target. */
    private static final Map<String, List<Class<?>>> MIXINS = new HashMap<>();

    public static void load() throws Exception {
        ClassLoader classLoader = Loader.class.getClassLoader();
        List<ModInitializer> initializers = new ArrayList<>();
        for (URL modJson : Collections.list(classLoader.getResources("fabric.mod.json"))) {
            JsonObject mod = readJson(modJson);
            for (JsonElement configName : mod.getAsJsonArray("mixins")) {
                JsonObject config = readJson(classLoader.getResource(configName.getAsString()));
                for (JsonElement mixinName : config.getAsJsonArray("mixins")) {
                    Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + mixinName.getAsString());
                    for (String target : targets(mixin)) {
                        MIXINS.computeIfAbsent(target, name -> new ArrayList<>()).add(mixin);
                    }
                }
            }
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                initializers.add((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance());
            }
        }
        initializers.forEach(ModInitializer::onInitialize);
    }

    /** Runs the {@code <init>} RETURN injections of the mixins that target this object's class. */
    public static void applyMixins(Object target) {
        // Only @Inject methods that target the constructor at RETURN are run, each on a new mixin
        // instance called after construction. The Mixin library used by Fabric instead weaves the
        // mixin code into the target class when it loads and supports other injection points,
        // which this stub ignores.
        for (Class<?> mixin : MIXINS.getOrDefault(target.getClass().getName(), List.of())) {
            try {
                Object instance = mixin.getDeclaredConstructor().newInstance();
                carryShadows(instance, target, true);
                for (Method method : mixin.getDeclaredMethods()) {
                    Inject inject = method.getAnnotation(Inject.class);
                    if (inject != null && List.of(inject.method()).contains("<init>")
                            && inject.at()[0].value().equals("RETURN")) {
                        method.setAccessible(true);
                        method.invoke(instance, new CallbackInfo("<init>", false));
                    }
                }
                carryShadows(instance, target, false);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin " + mixin.getName() + " failed", e);
            }
        }
    }

    /**
     * Shadow fields are copied into the mixin instance before the injections and back afterwards.
     * Real shadow fields are the target's own fields.
     */
    private static void carryShadows(Object mixin, Object target, boolean intoMixin) throws ReflectiveOperationException {
        for (Field shadow : mixin.getClass().getDeclaredFields()) {
            if (shadow.isAnnotationPresent(Shadow.class)) {
                Field field = target.getClass().getDeclaredField(shadow.getName());
                shadow.setAccessible(true);
                field.setAccessible(true);
                if (intoMixin) {
                    shadow.set(mixin, field.get(target));
                } else {
                    field.set(target, shadow.get(mixin));
                }
            }
        }
    }

    /** @Mixin is kept in the class file but not at run time, so its targets are read from the class file. */
    private static List<String> targets(Class<?> mixin) throws IOException {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (annotation.desc.equals(Type.getDescriptor(Mixin.class))) {
                for (Object type : (List<?>) annotation.values.get(1)) {
                    targets.add(((Type) type).getClassName());
                }
            }
        }
        return targets;
    }

    private static JsonObject readJson(URL url) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
