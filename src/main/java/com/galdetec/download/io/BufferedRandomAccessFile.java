/*
 * Presents a file as a RandomAccessFile whose reads and writes pass through a single in-memory
 * window of at least 65536 bytes that starts at file offset lo_. The logical pointer curr_ moves
 * freely with seek. The disk is touched only when an access falls outside the window: reBuffer
 * then writes back dirty bytes and refills the window starting at curr_. diskPos_ mirrors the real
 * file position, so seeks that would not move it are skipped. Marks record the logical pointer so
 * a reader can return to it later.
 */
package com.galdetec.download.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/*** Introduces a buffer between the client and disk instead of wrapping the
 * disk with a BufferReader.  Reads and writes share one buffer; dirty data
 * is flushed to disk before the buffer is refilled from another position. */
public class BufferedRandomAccessFile extends RandomAccessFile implements FileDataInput
{
    /**
     * Smallest buffer init will allocate, so small or zero size requests get 65536 bytes.
     */
    public static final int BuffSz_ = (1 << 16);
    static final int LogBuffSz_ = 16; // 64K buffer
    private byte[] buff_;
    /**
     * curr_ is the logical file pointer; when lo_ <= curr_ < hi_, the byte at curr_ is buff_[curr_
     * - lo_].
     */
    private long lo_, hi_, curr_; //lo, hi: lower and upper bounds of the buffer
    /**
     * syncNeeded_ stays set after a flush until sync forces the channel; hitEOF_ records that the
     * last fill came up short.
     */
    private boolean dirty_, hitEOF_, syncNeeded_;
    /**
     * diskPos_ is where the underlying file pointer really is; maxHi_ is lo_ plus the buffer
     * capacity, the farthest a write may extend hi_.
     */
    private long diskPos_, maxHi_;
    private String path_;
    /**
     * -1 means not cached; in "r" mode length() returns the value read once at construction.
     */
    private long fileLength = -1;

    public BufferedRandomAccessFile(File file, String mode, int bufferSize) throws IOException {
        super(file, mode);
        path_ = file.getAbsolutePath();
        init(bufferSize, mode);
    }

    public BufferedRandomAccessFile(String name, String mode, int bufferSize) throws IOException
    {
        super(name, mode);
        path_ = name;

        init(bufferSize, mode);
	}

    public BufferedRandomAccessFile(File file, String mode) throws IOException
    {
        this(file, mode, 0);
    }

    public BufferedRandomAccessFile(String name, String mode) throws IOException
    {
        this(name, mode, 0);
	}

    //should be called only from constructor
    private void init(int size, String mode) throws IOException
    {
        dirty_=false;
        lo_=curr_=hi_=0;
        // The two-argument constructors pass 0, and any size up to 65536 gets the default; only
        // larger requests are honored.
        buff_ = size > BuffSz_ ? new byte[size] : new byte[BuffSz_];
        maxHi_ = (long)BuffSz_;
        hitEOF_ = false;
        diskPos_ = 0L;
        if ("r".equals(mode))
            fileLength = super.length();
    }

    public String getPath()
    {
        return path_;
    }

    public void sync() throws IOException
    {
        // Returns without I/O when nothing was written since the last sync, so repeated sync or
        // close calls are cheap.
        if (syncNeeded_)
        {
            flush();
            // force(true) asks the system to write both file content and metadata to the storage
            // device.
            getChannel().force(true);
            syncNeeded_ = false;
        }
    }

    public void close() throws IOException
    {
        // Dirty buffer data is written out before the underlying file closes, otherwise it would
        // be lost; the file closes even when that write fails.
        try {
            sync();
        } finally {
            buff_ = null;
            super.close();
        }
    }

    public void flush() throws IOException
    {
        if (dirty_)
        {
            // Seeks only when the real pointer is not already at the window start, which diskPos_
            // makes checkable.
            if (diskPos_ != lo_) super.seek(lo_);
            int len = (int) (hi_ - lo_);
            super.write(buff_, 0, len);
            // After writing bytes [lo_, hi_) the real file pointer sits at hi_.
            diskPos_ = hi_;
            dirty_ = false;
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked; e.g. with a 65536-byte buffer and
     * 1000 bytes left, cnt is 1000 and hitEOF_ becomes true.
     */
    private int fillBuffer() throws IOException
    {
        int cnt = 0;
        int rem = buff_.length;
        while (rem > 0)
        {
            int n = super.read(buff_, cnt, rem);
            if (n<0) break;
            cnt += n;
            rem -= n;
        }
        hitEOF_ = (cnt < buff_.length);
        diskPos_ += cnt;
        return cnt;
    }

    /**
     * Moves only the logical pointer; the next access outside the window triggers reBuffer, so a
     * seek inside the window costs no I/O.
     */
    @Override
    public void seek(long pos) throws IOException
    {
        curr_ = pos;
    }

    /**
     * flush must come first because the refill overwrites buff_, and the dirty bytes belong to the
     * old lo_; afterwards curr_ equals lo_.
     */
    private void reBuffer() throws IOException {
        flush();
        lo_ = curr_;
        maxHi_ = lo_ + buff_.length;
        if (diskPos_ != lo_) {
            super.seek(lo_);
            diskPos_ = lo_;
        }
        int cnt = fillBuffer();
        hi_ = lo_ + cnt;
    }

    @Override
    public long getFilePointer()
    {
        return curr_;
    }

    @Override
    public long length() throws IOException {
        // Writes past the disk end are only in the buffer, so its end or the pointer may exceed
        // the on-disk length.
        return fileLength == -1 ? Math.max(Math.max(curr_, hi_), super.length()) : fileLength;
    }


    public int read() throws IOException {
        // After a refill curr_ equals lo_, so curr_ == hi_ means the fill got zero bytes, which is
        // end of file.
        if (lo_ > curr_ || curr_ >= hi_) {
            reBuffer();
            if (curr_ == hi_ && hitEOF_)
                return -1;
        }
        byte res = buff_[(int)(curr_-lo_)];
        curr_ ++;    
        // Masking yields 0..255, so a 0xFF byte is not confused with the -1 end-of-file result.
        return ((int)res) & 0xFF;   //convert byte -> int
    }

    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (lo_ > curr_ || curr_ >= hi_) {
            reBuffer();
            if (curr_ == hi_ && hitEOF_)
                return -1;
        }
        // Returns only what is left in the current window, so a request larger than that gets a
        // short count.
        len = Math.min(len, (int)(hi_-curr_));
        int buffOff = (int)(curr_ - lo_);
        System.arraycopy(buff_, buffOff, b, off, len);
        curr_ += len;
        return len;
    }

    public void write(int b) throws IOException
    {
        // Unlike read, curr_ == hi_ is allowed so writes can append to the window; curr_ >= maxHi_
        // forces a new window once capacity is used.
        if (lo_ > curr_ || curr_ > hi_ || curr_ >= maxHi_) reBuffer();
        buff_[(int)(curr_-lo_)] = (byte)b;
        curr_++;
        if (curr_ > hi_) hi_ = curr_;
        dirty_=true;
        syncNeeded_=true;
    }

    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    /**
     * Splits a write across windows; e.g. 100000 bytes into a fresh 65536-byte window copy 65536,
     * then reBuffer moves lo_ to 65536 and the remaining 34464 follow.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        while(len > 0) {
            int n = writeAtMost(b, off, len);
            off += n;
            len -= n;
            dirty_ = true;
            syncNeeded_ = true;
        }
    }

    private int writeAtMost(byte[] b, int off, int len) throws IOException {
        // reBuffer reads the existing bytes at curr_ first, so bytes this write does not cover
        // keep their disk content when the window is flushed.
        if (lo_ > curr_ || curr_ > hi_ || curr_ >= maxHi_)
            reBuffer();
        len = Math.min(len, (int)(maxHi_-curr_));
        int buffOff = (int)(curr_ - lo_);
        System.arraycopy(b, off, buff_, buffOff, len);
            curr_ += len;
        if (curr_ > hi_) hi_ = curr_;
        return len;
    }

    /**
     * Holds only the logical pointer, so reset restores the position but not buffer contents.
     */
    private static class BufferedRandomAccessFileMark implements com.galdetec.download.io.FileMark {
        long pointer;

        BufferedRandomAccessFileMark(long pointer)
        {
            this.pointer = pointer;
        }
    }
    
    /**
     * length() counts buffered bytes beyond the disk end, so this can be false while no disk bytes
     * remain.
     */
    public boolean isEOF() throws IOException {
        return getFilePointer() == length();
    }

    public long bytesRemaining() throws IOException {
        return length() - getFilePointer();
    }

    public com.galdetec.download.io.FileMark mark() {
        return new BufferedRandomAccessFileMark(getFilePointer());
        
    }

    public void reset(com.galdetec.download.io.FileMark mark) throws IOException {
        assert mark instanceof BufferedRandomAccessFileMark;
        seek(((BufferedRandomAccessFileMark)mark).pointer);
    }

    /**
     * With assertions disabled a pointer before the mark yields a negative count; a distance
     * beyond int range throws.
     */
    public int bytesPastMark(com.galdetec.download.io.FileMark mark) {
        assert mark instanceof BufferedRandomAccessFileMark;
        long bytes = getFilePointer() - ((BufferedRandomAccessFileMark)mark).pointer;
        assert bytes >= 0;
        if (bytes > Integer.MAX_VALUE)
            throw new UnsupportedOperationException("Overflow: "+bytes);
        return (int)bytes;
    }

}
