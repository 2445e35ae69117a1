/*
 * Result of a software or parameters negotiation: the file count announced by the server plus the
 * files received so far. UpdateClient sets the count during negotiation and adds each file only
 * after its checksum passes.
 */
package com.lanranex.ecoa10.update;

import java.util.ArrayList;

public class BlockListResponse extends UpdateResponse {
    /**
     * Announced count; it differs from getBlockCount until every file has arrived and been
     * verified.
     */
    private int count;
    private ArrayList<UpdateFile> blocks;

    public BlockListResponse(ResponseType type) {
        blocks = new ArrayList<UpdateFile>();
        this.type = type;
    }

    public void setCount(int value) {
        count = value;
    }

    public int getCount() {
        return count;
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public void addBlock(UpdateFile block) {
        blocks.add(block);
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public UpdateFile getBlock(int index) {
        try {
            return blocks.get(index);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Linear search by name, first match wins; entries whose name is null throw inside the try and
     * are skipped, and null comes back when nothing matches.
     */
    public UpdateFile findBlock(String fileName) {
        for (int i = 0; i < blocks.size(); i++) {
            try {
                if (blocks.get(i).getName().equals(fileName)) {
                    return blocks.get(i);
                }
            }
            catch (Exception e) {}
        }
        return null;
    }
}
