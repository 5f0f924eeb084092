package com.quabelor.vecn.utils.tools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A streaming encoder.
 */
public abstract interface Encoder
{
    /**
     * Encode the contents of the passed in array writing the encoded bytes out to output.
     *
     * @param data   input byte array.
     * @param off    start point in data for conversion.
     * @param length number of bytes in the data array to convert.
     * @param out    OutputStream to write results to.
     * @return the number of bytes produced.
     */
    public int encode(byte[] data, int off, int length, OutputStream out)
            throws IOException;

    /**
     * Decode the contents contains in data writing the decoded bytes out to output.
     *
     * @param data   input byte array.
     * @param off    start point in data for conversion.
     * @param length number of bytes in the data array to convert.
     * @param out    OutputStream to write results to.
     * @return the number of bytes produced.
     */
    public int decode(byte[] data, int off, int length, OutputStream out)
            throws IOException;

    /**
     * decode the string data writing the decoded bytes out to out.
     *
     * @param data  input string.
     * @param out   OutputStream to write results to.
     * @return the number of bytes produced.
     */
    public int decode(String data, OutputStream out)
            throws IOException;
}
