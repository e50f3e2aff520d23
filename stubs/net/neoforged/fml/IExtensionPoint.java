// Plain stand-in for FML's IExtensionPoint, which can't be had here: only what Fyr uses.
package net.neoforged.fml;

public interface IExtensionPoint {
}
