// Plain stand-in for NeoForge's AttachmentHolder, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

/** Keeps attachments in a map: a type starts at its default on first get and keeps what is set. */
public class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.createDefault();
            attachments.put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return (T) attachments.remove(type);
    }

    /** Hands every attachment whose type says copyOnDeath on to the new holder (e.g. on PlayerEvent.Clone). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void copyOnDeath(AttachmentHolder from, AttachmentHolder to) {
        for (Map.Entry<AttachmentType<?>, Object> entry : from.attachments.entrySet()) {
            if (entry.getKey().copiesOnDeath()) {
                to.setData((AttachmentType) entry.getKey(), entry.getValue());
            }
        }
    }
}
