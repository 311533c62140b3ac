package com.galdetec.download.io;

/**
 * Opaque position marker used by the mark() and reset() methods
 * of FileDataInput implementations.
 */
public interface FileMark
{
}
