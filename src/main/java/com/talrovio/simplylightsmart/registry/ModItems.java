/*
 * Registers two items, smart_linker and smart_debugger, through a deferred item register whose
 * registerItem call passes the item properties to each item class's constructor. The holders
 * resolve only after register attaches the register to the mod event bus.
 */
package com.talrovio.simplylightsmart.registry;

import com.talrovio.simplylightsmart.item.SmartDebuggerItem;
import com.talrovio.simplylightsmart.item.SmartLinkerItem;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("simply_light_smart");

    public static final DeferredItem<SmartLinkerItem> SMART_LINKER =
            ITEMS.registerItem("smart_linker", SmartLinkerItem::new);

    public static final DeferredItem<SmartDebuggerItem> SMART_DEBUGGER =
            ITEMS.registerItem("smart_debugger", SmartDebuggerItem::new);

    private ModItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
