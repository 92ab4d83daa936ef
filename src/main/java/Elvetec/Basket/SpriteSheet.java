/*
 * Loads image frames from resources stored as numbered PNG files, a packed file of PNG chunks, or
 * raw byte blocks. For the packed file, openPngStream reads the shared header section of palettes,
 * transparency and end chunk, and returns the stream at the frames. skipToDataChunk then steps
 * over one frame at a time, each ending in an IDAT chunk. buildImage joins the signature, header,
 * chosen palette, transparency, data and end chunk into one PNG for Image.createImage. The methods
 * share state through fields, so openPngStream must run on the same instance before any
 * buildImage.
 */
package Elvetec.Basket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SpriteSheet {

    public String resourcePath;
    /**
     * images holds built images. frameBytes and headerChunks hold each frame's IDAT and IHDR
     * chunks for later buildImage calls.
     */
    public Image images[];
    public byte frameBytes[][];
    public byte headerChunks[][];
    /**
     * Set by loadSheet to 1 when resourcePath ends in png, and to 0 otherwise.
     */
    public byte isPng;
    public int frameCount;
    public int anchorY;
    public int frameWidth;
    public int frameHeight;
    /**
     * The number of frames skipped before loading. For numbered files it is added to each file
     * number instead.
     */
    public int firstFrame;
    public byte gridMode;
    /**
     * Width and height pairs, one pair per frame. They are read for raw sheets when gridMode is 1,
     * so they need two entries per frame.
     */
    public byte gridSizes[];
    /**
     * The packed resource is read as bare chunks after two leading bytes, so buildImage puts this
     * signature in front of each image itself.
     */
    private static byte PNG_SIGNATURE[] = {
        -119, 80, 78, 71, 13, 10, 26, 10
    };
    private byte currentChunk[];
    private byte imageBytes[];
    /**
     * Up to four PLTE chunks in file order. paletteIndex picks one in buildImage.
     */
    private byte paletteChunks[][];
    private byte endChunk[];
    private byte transparencyChunk[];
    /**
     * The last IHDR and IDAT chunks found by skipToDataChunk or openPngStream. They are
     * package-private, so MainClass can copy them into one-slot frame arrays.
     */
    byte headerChunk[];
    byte dataChunk[];
    public byte paletteIndex;
    private byte bitDepth;
    
    /**
     * Returns 0 on an IOException, and also at end of stream, because the buffer then stays zero.
     */
    private byte readByte(InputStream inputstream)
        {
        try
        {
            byte abyte0[] = new byte[1];
            inputstream.read(abyte0);
            return abyte0[0];
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        return 0;
    }

    /**
     * Maps a signed byte into 0 to 255. For example, -1 becomes 255.
     */
    private int unsigned(byte byte0)
    {
        return byte0 & 255;
    }

    // Reads a chunk whose length is stored little-endian and rebuilds it in PNG byte order
    private byte[] readChunk(InputStream inputstream, byte keepBody)
    {
        byte lengthBytes[] = new byte[4];
        byte chunk[] = null;
        try
        {
            // readFully keeps reading until the chunk is whole, since one read can return less.
            DataInputStream datainputstream = new DataInputStream(inputstream);
            datainputstream.readFully(lengthBytes);
            byte lengthByte0 = lengthBytes[0];
            byte lengthByte1 = lengthBytes[1];
            byte lengthByte2 = lengthBytes[2];
            byte lengthByte3 = lengthBytes[3];
            lengthBytes = null;
            int length = unsigned(lengthByte0) + (unsigned(lengthByte1) << 8) + (unsigned(lengthByte2) << 16) + (unsigned(lengthByte3) << 24);
            // Worked example: length bytes 13, 0, 0, 0 give a length of 13 and a 25-byte array.
            // That is 4 bytes for the length, 4 for the type, 13 for the data and 4 for the CRC,
            // with the length written back as 0, 0, 0, 13.
            chunk = new byte[length + 12];
            int pos = 0;
            chunk[pos++] = lengthByte3;
            chunk[pos++] = lengthByte2;
            chunk[pos++] = lengthByte1;
            chunk[pos++] = lengthByte0;
            if(keepBody == 1)
            {
                datainputstream.readFully(chunk, 4, length + 8);
            } else
            {
                // Reads only the type, then skips the data and CRC. The body stays zeros, so only
                // the type is meaningful.
                datainputstream.readFully(chunk, 4, 4);
                inputstream.skip(length + 4);
            }
        }
        catch(IOException ioexception) { }
        // Returns null if reading fails before the array is allocated.
        return chunk;
    }

    /**
     * Reads chunks until an IDAT and remembers the last IHDR seen, so one call moves past exactly
     * one frame. With keepBody 0, both kept chunks have zero bodies, so only a keepBody 1 call
     * gives data that buildImage can use.
     */
    void skipToDataChunk(InputStream inputstream, byte keepBody)
    {
        char ac[] = new char[4];
        boolean flag = false;
        while(!flag) 
        {
            currentChunk = readChunk(inputstream, keepBody);
            ac[0] = (char)currentChunk[4];
            ac[1] = (char)currentChunk[5];
            ac[2] = (char)currentChunk[6];
            ac[3] = (char)currentChunk[7];
            String s = new String(ac);
            if(s.compareTo("IHDR") == 0)
            {
                headerChunk = currentChunk;
            }
            if(s.compareTo("IDAT") == 0)
            {
                dataChunk = currentChunk;
                flag = true;
            }
        }
    }

    /**
     * Copies the whole source into the destination at offset i and returns the offset just past
     * it, so buildImage can chain the writes.
     */
    private int copyInto(byte abyte0[], byte abyte1[], int i)
    {
        System.arraycopy(abyte1, 0, abyte0, i, abyte1.length);
        return i + abyte1.length;
    }

    public SpriteSheet()
    {
        currentChunk = null;
        imageBytes = null;
        paletteChunks = null;
        endChunk = null;
        transparencyChunk = null;
        headerChunk = null;
        dataChunk = null;
        paletteIndex = 0;
        bitDepth = 1;
        gridMode = 0;
        firstFrame = 0;
    }

    /**
     * Needs paletteChunks and endChunk from openPngStream on this instance, and the headerChunks
     * and frameBytes entries at the given frame. The array is sized to the exact sum of the parts,
     * so j1 equals its length when createImage reads it.
     */
    public Image buildImage(byte frame)
    {
        byte header[] = headerChunks[frame];
        byte data[] = frameBytes[frame];
        int transparencyLength = 0;
        if(transparencyChunk != null)
        {
            transparencyLength = transparencyChunk.length;
        }
        imageBytes = new byte[PNG_SIGNATURE.length + header.length + paletteChunks[paletteIndex].length + transparencyLength + data.length + endChunk.length];
        int j = copyInto(imageBytes, PNG_SIGNATURE, 0);
        int k = copyInto(imageBytes, header, j);
        int l = copyInto(imageBytes, paletteChunks[paletteIndex], k);
        if(transparencyChunk != null)
        {
            l = copyInto(imageBytes, transparencyChunk, l);
        }
        int i1 = copyInto(imageBytes, data, l);
        int j1 = copyInto(imageBytes, endChunk, i1);
        Image image = Image.createImage(imageBytes, 0, j1);
        imageBytes = null;
        header = null;
        data = null;
        return image;
    }

    /**
     * Clears the per-file chunk state and then reads whole chunks until IEND. More than four PLTE
     * chunks would not fit in paletteChunks.
     */
    public InputStream openPngStream()
    {
        InputStream inputstream = null;
        inputstream = getClass().getResourceAsStream(resourcePath);
        char ac[] = new char[4];
        // Read the first two bytes and ignore them.
        readByte(inputstream);
        readByte(inputstream);
        paletteChunks = new byte[4][];
        for(short word1 = 0; word1 < 4; word1++)
        {
            paletteChunks[word1] = null;
        }

        transparencyChunk = null;
        endChunk = null;
        headerChunk = null;
        dataChunk = null;
        short word = 0;
        boolean flag = false;
        while(!flag) 
        {
            currentChunk = readChunk(inputstream, (byte) 1);
            ac[0] = (char)currentChunk[4];
            ac[1] = (char)currentChunk[5];
            ac[2] = (char)currentChunk[6];
            ac[3] = (char)currentChunk[7];
            String s = new String(ac);
            if(s.compareTo("PLTE") == 0)
            {
                paletteChunks[word++] = currentChunk;
            }
            if(s.compareTo("tRNS") == 0)
            {
                transparencyChunk = currentChunk;
            }
            if(s.compareTo("IHDR") == 0)
            {
                headerChunk = currentChunk;
            }
            if(s.compareTo("IEND") == 0)
            {
                endChunk = currentChunk;
                flag = true;
            }
        }
        // The stream is left just after the header's IEND, where the first frame starts.
        return inputstream;
    }

    /**
     * buildImages of 1 builds images and drops the raw frames. Otherwise the raw frames are kept
     * and images are nulled. freeFirst of 1 frees old data first. The third argument is not used.
     */
    public void loadSheet(byte buildImages, byte freeFirst, byte unused)
    {
        System.gc();
        if(freeFirst == 1)
        {
            frameBytes = null;
            headerChunks = null;
            images = null;
            System.gc();
        }
        // A path ending in a dot names separate files made of the path, i + firstFrame and .png.
        // For example, "/a." with firstFrame 2 gives "/a.2.png" for i 0. A missing file leaves its
        // slot null.
        if(resourcePath.substring(resourcePath.length() - 1, resourcePath.length()).compareTo(".") == 0)
        {
            images = new Image[frameCount];
            for(int i = 0; i < frameCount; i++)
            {
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(resourcePath).append(i + firstFrame).append(".png");
                try
                {
                    images[i] = Image.createImage(stringbuffer.toString());
                }
                catch(Exception exception) { }
            }

            return;
        }
        if(resourcePath.substring(resourcePath.length() - 3, resourcePath.length()).compareTo("png") == 0)
        {
            isPng = 1;
        } else
        {
            isPng = 0;
        }
        frameBytes = new byte[frameCount][];
        if(isPng == 1)
        {
            headerChunks = new byte[frameCount][];
        }
        if(buildImages == 1 && isPng == 1)
        {
            images = new Image[frameCount];
        }
        try
        {
            InputStream inputstream;
            if(isPng == 1)
            {
                inputstream = openPngStream();
            } else
            {
                inputstream = getClass().getResourceAsStream(resourcePath);
            }
            if(firstFrame != 0)
            {
                if(isPng == 1)
                {
                    for(int j = 0; j < firstFrame; j++)
                    {
                        skipToDataChunk(inputstream, (byte)0);
                    }

                } else
                {
                    // The raw skip is firstFrame shifted right 3 and then times 3 bytes. For
                    // example, 16 skips 6 bytes.
                    inputstream.skip((firstFrame >> 3) * 3);
                }
            }
            for(int k = 0; k < frameCount; k++)
            {
                if(isPng == 1)
                {
                    skipToDataChunk(inputstream, (byte)1);
                    frameBytes[k] = dataChunk;
                    headerChunks[k] = headerChunk;
                } else
                {
                    int l;
                    if(gridMode == 1)
                    {
                        // For a raw frame, the width times the height is shifted right 3 and
                        // multiplied by 3. A 16 by 16 frame reads 96 bytes.
                        l = gridSizes[k * 2] * gridSizes[k * 2 + 1];
                    } else
                    {
                        l = frameWidth * frameHeight;
                    }
                    frameBytes[k] = new byte[(l >> 3) * 3];
                    inputstream.read(frameBytes[k]);
                }
                if(buildImages == 1)
                {
                    // Only PNG frames are turned into images here.
                    if(isPng != 0)
                    {
                        images[k] = buildImage((byte)k);
                    }
                    // The frame data is no longer kept once images are built.
                    frameBytes[k] = null;
                }
            }

         
            
            // The frame chunks now sit in frameBytes and headerChunks, so the single-chunk fields
            // are cleared.
            if(isPng == 1)
            {
                dataChunk = null;
                headerChunk = null;
            }
            if(buildImages == 1)
            {
                frameBytes = null;
            } else
            {
                images = null;
            }
            inputstream.close();
            inputstream = null;
            // After images are built, the palettes and end chunk are dropped, so buildImage cannot
            // run again until openPngStream does. With buildImages 0 they stay for later
            // buildImage calls.
            if(buildImages == 1)
            {
                paletteChunks = null;
                transparencyChunk = null;
                endChunk = null;
                headerChunk = null;
                dataChunk = null;
            }
        }
        catch(Exception exception1) { }

        System.gc();
    }

    /**
     * frames[0] is the number of wanted frames, and frames[1] onward hold their indexes in
     * ascending order. Only those frames are built, each into images at its own index, and the
     * rest are skipped. Trace with 2, 1, 3: frame 0 is skipped, 1 is built, 2 is skipped and 3 is
     * built; then i reaches 2 and the loop stops. Indexes count from the first frame after the
     * header, ignore firstFrame and must be below frameCount.
     */
    public void loadSelected(byte frames[])
    {
        images = null;
        frameBytes = null;
        headerChunks = null;
        System.gc();

        frameBytes = new byte[1][];
        headerChunks = new byte[1][];

        images = new Image[frameCount];
        int i = 0;

        try
        {
            InputStream inputstream = openPngStream();
            for(int k = 0; i != frames[0]; k++)
            {
                // Moves i forward when the wanted index is already behind k.
                if(k > frames[i + 1])
                {
                    i++;
                }
                if(k == frames[i + 1])
                {
                    skipToDataChunk(inputstream, (byte)1);
                    frameBytes[0] = dataChunk;
                    headerChunks[0] = headerChunk;
                    images[k] = buildImage((byte)0);
                    i++;
                } else
                {
                    skipToDataChunk(inputstream, (byte)0);
                }
            }

            inputstream.close();
            inputstream = null;
        }
        catch(Exception exception) { }
    }

    /**
     * Keeps the raw frames and palettes for later buildImage calls. It builds no images and frees
     * nothing first.
     */
    public void load()
    {
        loadSheet((byte)0, (byte)0, (byte)0);
    }

    /**
     * Like load, but with freeFirst 1 it drops the old frames and images first.
     */
    public void loadFrames(byte freeFirst)
    {
        loadSheet((byte)0, freeFirst, (byte)0);
    }

    /**
     * Builds every frame into images and frees the raw frames and palettes.
     */
    public void loadOne(byte freeFirst)
    {
        loadSheet((byte)1, freeFirst, (byte)0);
    }

}
