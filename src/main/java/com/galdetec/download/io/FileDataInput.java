package com.galdetec.download.io;

import java.io.Closeable;
import java.io.DataInput;
import java.io.IOException;

public interface FileDataInput extends DataInput, Closeable
{
    public String getPath();

    // return a mark of the current position in the file
    public FileMark mark();

    /**
     * Moves the read position back to a mark from mark().
     */
    public void reset(FileMark mark) throws IOException;

    // returns the number of bytes between the mark and the current position
    public int bytesPastMark(FileMark mark);

    /**
     * @return true if there is no more data to read
     */
    public boolean isEOF() throws IOException;

    /**
     * @return the number of bytes remaining to be read from the file
     */
    public long bytesRemaining() throws IOException;

}
