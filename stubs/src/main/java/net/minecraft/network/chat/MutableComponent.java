// Stand-in for Minecraft's MutableComponent: literal or translatable contents with arguments, formats and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final List<ChatFormatting> formats = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public List<ChatFormatting> getFormats() {
        return Collections.unmodifiableList(formats);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(translatable ? translate() : text);
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    private String translate() {
        String pattern = Language.getInstance().getOrDefault(text);
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT.matcher(pattern);
        int end = 0;
        int next = 0;
        while (matcher.find()) {
            out.append(pattern, end, matcher.start());
            end = matcher.end();
            String type = matcher.group(2);
            if (type.equals("%")) {
                out.append('%');
                continue;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            // Accepts %d as well as %s. Minecraft's translatable text formats only %s and %%, and
            // treats any other letter as a format error that leaves the pattern unformatted.
            if (!(type.equals("s") || type.equals("d")) || index < 0 || index >= args.length) {
                return pattern;
            }
            out.append(args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]));
        }
        return out.append(pattern.substring(end)).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
