/*
 * Registers a server-starting callback that passes the starting server and a config/copy directory
 * to FileCopier.onServerStart.
 */
package com.brirezo.copier.fabric;

import com.brirezo.copier.common.FileCopier;

import java.io.File;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public class CopierFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // The directory path is relative, so java.io.File resolves it against the process working
        // directory.
        ServerLifecycleEvents.SERVER_STARTING.register(server ->
                FileCopier.onServerStart(server, new File("config/copy")));
    }

}
