/*
 * Mod entry point: the constructor passes the mod event bus to each registry class so their
 * deferred registers attach, and version() reads the loaded version back from the loader.
 */
package com.talrovio.simplylightsmart;

import com.talrovio.simplylightsmart.registry.ModAttachments;
import com.talrovio.simplylightsmart.registry.ModBlockEntities;
import com.talrovio.simplylightsmart.registry.ModBlocks;
import com.talrovio.simplylightsmart.registry.ModCreativeTabs;
import com.talrovio.simplylightsmart.registry.ModDataComponents;
import com.talrovio.simplylightsmart.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(SimplyLightSmart.MOD_ID)
public final class SimplyLightSmart {
    /**
     * ModBlocks repeats this namespace as a literal string; the two must stay equal or the dimmer
     * ids land in another namespace.
     */
    public static final String MOD_ID = "simply_light_smart";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public SimplyLightSmart(IEventBus modEventBus) {
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModAttachments.register(modEventBus);
    }

    /** The version the loader read from neoforge.mods.toml, which the build fills in. */
    public static String version() {
        // orElseThrow throws if no mod container is registered under MOD_ID, for example when this
        // is called before the loader knows the mod.
        return ModList.get().getModContainerById(MOD_ID).orElseThrow().getModInfo().getVersion().toString();
    }
}
