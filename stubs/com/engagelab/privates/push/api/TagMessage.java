// Stand-in for the EngageLab push SDK (vendor AAR, not on any registry): the answer to a tag
// operation.
package com.engagelab.privates.push.api;

import java.util.Arrays;

public class TagMessage {
    private final int code;
    private final int sequence;
    private final String[] tags;

    public TagMessage(int code, int sequence, String[] tags) {
        this.code = code;
        this.sequence = sequence;
        this.tags = tags == null ? new String[0] : tags;
    }

    public int getCode() {
        return code;
    }

    public int getSequence() {
        return sequence;
    }

    public String[] getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "TagMessage{code=" + code + ", sequence=" + sequence + ", tags=" + Arrays.toString(tags) + "}";
    }
}
