// Plain stand-in for EMI's EmiRenderable, which can't be had here: only what Fyr uses.
package dev.emi.emi.api.render;

public interface EmiRenderable {
}
