// Plain stand-in for Minecraft's EditBox, which can't be had here: only what Fyr uses. It keeps its text; typing appends.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    @Nullable private Component hint;
    @Nullable private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // Text goes on at the end here and any character is taken, while Minecraft inserts at the
        // cursor, also needs the box visible and drops characters not allowed in chat.
        if (!editable || !isFocused() || value.length() >= maxLength) return false;
        setValue(value + character);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 259 is backspace.
        if (!editable || !isFocused() || keyCode != 259 || value.isEmpty()) return false;
        // Only backspace at the end is handled here, while Minecraft deletes at the cursor and
        // also handles delete, arrows, selection and shortcuts.
        setValue(value.substring(0, value.length() - 1));
        return true;
    }
}
