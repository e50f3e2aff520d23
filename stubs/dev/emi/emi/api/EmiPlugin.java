// Plain stand-in for EMI's EmiPlugin, which can't be had here: only what Fyr uses.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
