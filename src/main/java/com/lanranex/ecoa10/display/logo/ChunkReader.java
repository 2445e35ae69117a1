/*
 * Splits the data blocks of a software update into fixed-size pieces so they can be handed out one
 * piece at a time. The reader keeps only a SOFTWARE response. nextChunk loads the next block and
 * points at its first piece. getChunkBytes returns the current piece, and advanceSub moves to the
 * next one. Once every block has been read, nextChunk clears the position so the walk can start
 * again from the first block.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;
import com.lanranex.ecoa10.update.BlockListResponse;
import com.lanranex.ecoa10.update.UpdateResponse;

public class ChunkReader {

    private BlockListResponse source = null;
    private int chunkSize = 1024;
    private int chunkIndex = -1;
    private int subIndex = -1;
    private byte[] chunkData = null;

    /**
     * Any response type other than SOFTWARE leaves source null, so hasSource is false and the
     * 1-based position getters return 0.
     */
    public ChunkReader(BlockListResponse blockListSource) {
        if (blockListSource.type ==
                UpdateResponse.ResponseType.SOFTWARE) {
            this.source = blockListSource;
        }
    }

    public boolean hasSource() {
        return this.source != null &&
                this.source.getBlockCount() > 0;
    }

    public int getSourceCount() {
        if (this.source != null) {
            return this.source.getBlockCount();
        }
        return 0;
    }

    public int getCurrentChunk() {
        if (this.source != null) {
            return this.chunkIndex + 1;
        }
        return 0;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * Needs a loaded chunk, so call it after nextChunk. Data that fits in one piece reports 0
     * rather than 1. For example, 2500 bytes at size 1024 gives ceil(2.44) = 3, while 800 bytes
     * gives 1, which is reported as 0.
     */
    public int getChunkTotal() {
        double s = this.chunkData.length;
        double cz = this.chunkSize;
        int count = (int)Math.ceil((s / cz));
        return count <= 1 ? 0: count;
    }

    public int getCurrentSub() {
        if (this.source != null) {
            return this.subIndex + 1;
        }
        return 0;
    }

    public byte[] getChunkBytes(){
        byte[] chunk = this.chunkData;
        int length = chunk.length;
        // The piece starts at subIndex times chunkSize and is cut off at the block's end. For 2500
        // bytes and size 1024, subIndex 2 gives start 2048 and end 3072, which is clipped to 2500,
        // so 452 bytes are copied.
        int initialIndex = this.subIndex * this.chunkSize;
        int finalIndex =  initialIndex + this.chunkSize;
        finalIndex = finalIndex <= length ?
                finalIndex : length;
        int z = finalIndex - initialIndex;
        return ByteUtils.copyRange(chunk,
                initialIndex,
                z);
    }

    public void advanceSub() {
        this.subIndex++;
    }

    /**
     * On the last block this resets chunkIndex to -1, so a later call starts again from block 0.
     */
    public boolean nextChunk(){
        int nextIndex = this.hasNextChunk() ?
                ++this.chunkIndex : -1;
        if (nextIndex >= 0){
            this.subIndex = 0;
            this.chunkData = this.source.getBlock(nextIndex).getData();
            return true;
        }
        this.chunkIndex = -1;
        this.subIndex = -1;
        this.chunkData = null;
        return false;
    }

    public boolean hasNextChunk(){
        int nextChunkIndex = this.chunkIndex + 1;
        return nextChunkIndex < this.source.getBlockCount();
    }

    public void release() {
        this.source = null;
        this.chunkIndex = -1;
        this.subIndex = -1;
        this.chunkData = null;
    }
}
