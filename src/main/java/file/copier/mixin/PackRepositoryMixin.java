/*
 * After each class_3283 constructor returns, replaces its field_14227 source set with a copy that
 * also holds the source from FolderRepositorySource.createForConfigDatapacks, then logs the change
 * at debug level.
 */
package file.copier.mixin;

import com.mojang.logging.LogUtils;
import com.brirezo.copier.common.FolderRepositorySource;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_3283;
import net.minecraft.class_3285;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3283.class)
public class PackRepositoryMixin {

    private static final Logger LOGGER = LogUtils.getLogger();

    @Shadow
    @Final
    @Mutable
    private Set<class_3285> field_14227;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void fileCopier$addCustomSources(CallbackInfo ci) {
        // Copies into a fresh HashSet so that adding works even if the set the constructor
        // assigned cannot be modified; the @Mutable annotation is what allows the final field to
        // be reassigned.
        Set<class_3285> newSources = new HashSet<>(field_14227);
        newSources.add(FolderRepositorySource.createForConfigDatapacks());
        field_14227 = newSources;
        LOGGER.debug("[File Copier] Added custom datapack repository source to PackRepository");
    }
}
