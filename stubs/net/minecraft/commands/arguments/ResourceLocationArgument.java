// Plain stand-in for Minecraft's ResourceLocationArgument, which can't be had here: only what Fyr uses.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    public static ResourceLocationArgument id() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation getId(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readWord();
        ResourceLocation id = ResourceLocation.tryParse(word);
        if (id == null) {
            reader.setCursor(start);
            // Here the error is a plain message, while the game raises its translatable invalid-ID
            // error with the reader as context.
            throw CommandSyntaxException.of("Invalid ID: " + word);
        }
        return id;
    }
}
