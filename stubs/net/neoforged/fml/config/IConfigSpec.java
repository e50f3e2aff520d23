// Plain stand-in for FML's IConfigSpec, which can't be had here: only what Fyr uses.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
