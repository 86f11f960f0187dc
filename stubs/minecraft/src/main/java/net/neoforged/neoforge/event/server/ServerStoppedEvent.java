// Stand-in for NeoForge 21.1: posted once the server has saved and stopped.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event { }
