/*
 * encode turns the ARGB array into filtered scanlines and wraps them in an uncompressed zlib
 * stream. It then writes the signature and the IHDR, IDAT and IEND chunks, each with a CRC-32 over
 * its type and data.
 */
package TorleNia;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// PNG of ARGB pixels: 8-bit RGBA, zlib stream of stored deflate blocks (CLDC has no java.util.zip).
public final class PngEncoder
{
  private static int[] crcTable;

  public static byte[] encode(int width, int height, int[] argb) throws IOException
  {
    // Each row is one filter byte plus four bytes a pixel; for example, width 58 gives 233 bytes a
    // row.
    byte[] raw = new byte[height * (width * 4 + 1)];
    int pos = 0;
    for (int y = 0; y < height; y++)
    {
      // Filter type 0 (None): the pixel bytes are stored unchanged.
      raw[pos++] = 0;
      for (int x = 0; x < width; x++)
      {
        int pixel = argb[y * width + x];
        raw[pos++] = (byte)(pixel >> 16);
        raw[pos++] = (byte)(pixel >> 8);
        raw[pos++] = (byte)pixel;
        // Alpha, the top byte of ARGB, goes last for RGBA order.
        raw[pos++] = (byte)(pixel >>> 24);
      }
    }

    ByteArrayOutputStream header = new ByteArrayOutputStream();
    DataOutputStream headerData = new DataOutputStream(header);
    headerData.writeInt(width);
    headerData.writeInt(height);
    // Bit depth 8 and colour type 6 (truecolour with alpha), then compression, filter and
    // interlace methods all 0.
    headerData.write(new byte[] { 8, 6, 0, 0, 0 });

    ByteArrayOutputStream png = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(png);
    out.write(new byte[] { (byte)137, 80, 78, 71, 13, 10, 26, 10 });
    writeChunk(out, "IHDR", header.toByteArray());
    writeChunk(out, "IDAT", zlibStored(raw));
    writeChunk(out, "IEND", new byte[0]);
    return png.toByteArray();
  }

  private static byte[] zlibStored(byte[] data) throws IOException
  {
    ByteArrayOutputStream zlib = new ByteArrayOutputStream();
    // 0x78 0x01 means deflate with a 32K window, and 0x7801 is a multiple of 31 as the header
    // check requires.
    zlib.write(0x78);
    zlib.write(0x01);
    int offset = 0;
    do
    {
      // A stored block holds at most 65535 bytes, and the do-while emits one block even for empty
      // data. For example, 200000 bytes give blocks of 65535, 65535, 65535 and 3395.
      int length = Math.min(65535, data.length - offset);
      // Header byte: BFINAL is set only on the last block, and BTYPE 00 marks a stored block.
      zlib.write((offset + length == data.length) ? 1 : 0);
      zlib.write(length & 0xFF);
      zlib.write(length >> 8);
      // LEN is followed by NLEN, its ones' complement, both little-endian.
      zlib.write(~length & 0xFF);
      zlib.write((~length >> 8) & 0xFF);
      zlib.write(data, offset, length);
      offset += length;
    }
    while (offset < data.length);

    // Adler-32 of the uncompressed data, written big-endian after the last block.
    int a = 1;
    int b = 0;
    for (int i = 0; i < data.length; i++)
    {
      a = (a + (data[i] & 0xFF)) % 65521;
      b = (b + a) % 65521;
    }
    new DataOutputStream(zlib).writeInt((b << 16) | a);
    return zlib.toByteArray();
  }

  private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException
  {
    byte[] typeBytes = type.getBytes();
    out.writeInt(data.length);
    out.write(typeBytes);
    out.write(data);
    // The CRC starts at all ones, covers the type then the data, and is inverted at the end.
    int crc = crc(0xFFFFFFFF, typeBytes);
    out.writeInt(~crc(crc, data));
  }

  private static int crc(int crc, byte[] data)
  {
    // The table is built once, on first use.
    if (crcTable == null)
    {
      crcTable = new int[256];
      for (int n = 0; n < 256; n++)
      {
        int c = n;
        for (int k = 0; k < 8; k++)
        {
          c = ((c & 1) != 0) ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
        }
        crcTable[n] = c;
      }
    }
    for (int i = 0; i < data.length; i++)
    {
      crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
    }
    return crc;
  }
}
