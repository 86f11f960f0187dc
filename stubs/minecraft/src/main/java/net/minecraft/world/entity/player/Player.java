// Stand-in for Minecraft 1.21.1: players; chat and action-bar messages are kept in lists a run can read.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    private final String name;
    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }
    public String getScoreboardName() { return name; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public void sendSystemMessage(Component message) { chat.add(message); }
    /**
     * Empty in Minecraft's Player; its server and client subclasses deliver the message.
     */
    public void displayClientMessage(Component message, boolean actionBar) { (actionBar ? this.actionBar : chat).add(message); }
}
