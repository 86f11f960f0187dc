/*
 * Defines one creative tab, main, with a translated title and an icon from ModBlocks, registered
 * in a static block and activated when register attaches it to the mod event bus. Its contents
 * come from ModBlocks' control items followed by the smart linker and the smart debugger.
 */
package com.talrovio.simplylightsmart.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "simply_light_smart"
    );

    static {
        TABS.register(
                "main",
                () -> CreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.simply_light_smart.main"))
                        .icon(ModBlocks::creativeTabIcon)
                        .displayItems((parameters, output) -> {
                            // The order of these calls is the display order in the tab: control
                            // blocks first, then the linker, then the debugger.
                            ModBlocks.addControlItems(output);
                            output.accept(ModItems.SMART_LINKER.get());
                            output.accept(ModItems.SMART_DEBUGGER.get());
                        })
                        .build()
        );
    }

    private ModCreativeTabs() {
    }

    public static void register(IEventBus modEventBus) {
        TABS.register(modEventBus);
    }
}
