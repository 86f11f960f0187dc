// Stand-in for Minecraft 1.21.1: a component that can be styled.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> style = new ArrayList<>();
    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style.addAll(List.of(formats));
        return this;
    }
    @Override public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(text);
        } else {
            String pattern = Language.getInstance().getOrDefault(key);
            Matcher m = FORMAT.matcher(pattern);
            int last = 0, next = 0;
            while (m.find()) {
                out.append(pattern, last, m.start());
                last = m.end();
                if (m.group(2).equals("%")) {
                    out.append('%');
                } else {
                    int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    // An out-of-range index just drops the placeholder here, and any letter is
                    // substituted; the game rejects letters other than s and then shows the whole
                    // pattern unformatted.
                    if (i >= 0 && i < args.length) out.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
                }
            }
            out.append(pattern.substring(last));
        }
        return out.toString();
    }
    @Override public String toString() { return getString(); }
}
