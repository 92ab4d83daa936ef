package Elvetec.Basket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads a resource in one of three forms: separate PNG files when the path ends in ".", a packed
 * PNG container, or raw frames of 3 bytes per 8 pixels.
 */
public class SpriteSheet {

    public String resourcePath;
    public Image images[];
    public byte frameBytes[][];
    public byte headerChunks[][];
    public byte isPng;
    public int frameCount;
    public int anchorY;
    public int frameWidth;
    public int frameHeight;
    public int firstFrame;
    public byte gridMode;
    public byte gridSizes[];
    private static byte PNG_SIGNATURE[] = {
        -119, 80, 78, 71, 13, 10, 26, 10
    };
    private byte currentChunk[];
    private byte imageBytes[];
    private byte paletteChunks[][];
    private byte endChunk[];
    private byte transparencyChunk[];
    byte headerChunk[];
    byte dataChunk[];
    public byte paletteIndex;
    private byte bitDepth;
    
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

    private int unsigned(byte byte0)
    {
        return byte0 & 255;
    }

    // Reads a chunk whose length is stored little-endian and rebuilds it in PNG byte order
    private byte[] readChunk(InputStream inputstream, byte byte0)
    {
        byte abyte0[] = new byte[4];
        byte abyte1[] = null;
        try
        {
            // readFully keeps reading until the chunk is whole, since one read can return less.
            DataInputStream datainputstream = new DataInputStream(inputstream);
            datainputstream.readFully(abyte0);
            byte byte1 = abyte0[0];
            byte byte2 = abyte0[1];
            byte byte3 = abyte0[2];
            byte byte4 = abyte0[3];
            abyte0 = null;
            // The four bytes are combined low byte first. For example 0D 00 00 00 gives 13, and
            // they are then stored high byte first as a PNG file needs.
            int i = unsigned(byte1) + (unsigned(byte2) << 8) + (unsigned(byte3) << 16) + (unsigned(byte4) << 24);
            abyte1 = new byte[i + 12];
            int j = 0;
            abyte1[j++] = byte4;
            abyte1[j++] = byte3;
            abyte1[j++] = byte2;
            abyte1[j++] = byte1;
            if(byte0 == 1)
            {
                datainputstream.readFully(abyte1, 4, i + 8);
            } else
            {
                datainputstream.readFully(abyte1, 4, 4);
                inputstream.skip(i + 4);
            }
        }
        catch(IOException ioexception) { }
        return abyte1;
    }

    /**
     * Moves forward to the next IDAT chunk and remembers the last IHDR seen, so every frame is
     * paired with its own header.
     */
    void skipToDataChunk(InputStream inputstream, byte byte0)
    {
        char ac[] = new char[4];
        boolean flag = false;
        while(!flag) 
        {
            currentChunk = readChunk(inputstream, byte0);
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
     * Builds a full PNG in memory in this order: signature, IHDR, the chosen palette, the optional
     * tRNS, IDAT, then IEND. openPngStream must have filled the palette and the end chunk first.
     */
    public Image buildImage(byte byte0)
    {
        byte abyte0[] = headerChunks[byte0];
        byte abyte1[] = frameBytes[byte0];
        int i = 0;
        if(transparencyChunk != null)
        {
            i = transparencyChunk.length;
        }
        imageBytes = new byte[PNG_SIGNATURE.length + abyte0.length + paletteChunks[paletteIndex].length + i + abyte1.length + endChunk.length];
        int j = copyInto(imageBytes, PNG_SIGNATURE, 0);
        int k = copyInto(imageBytes, abyte0, j);
        int l = copyInto(imageBytes, paletteChunks[paletteIndex], k);
        if(transparencyChunk != null)
        {
            l = copyInto(imageBytes, transparencyChunk, l);
        }
        int i1 = copyInto(imageBytes, abyte1, l);
        int j1 = copyInto(imageBytes, endChunk, i1);
        Image image = Image.createImage(imageBytes, 0, j1);
        imageBytes = null;
        abyte0 = null;
        abyte1 = null;
        return image;
    }

    /**
     * Reads the container's shared chunks up to the first IEND. At most four palettes can be
     * stored, and a fifth would overflow the array. The returned stream is left where frame data
     * begins.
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
        return inputstream;
    }

    /**
     * byte0 of 1 builds images and drops the raw frames. Otherwise the raw frames are kept and
     * images are nulled. byte1 of 1 frees old data first. byte2 is not used.
     */
    public void loadSheet(byte byte0, byte byte1, byte byte2)
    {
        System.gc();
        if(byte1 == 1)
        {
            frameBytes = null;
            headerChunks = null;
            images = null;
            System.gc();
        }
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
        if(byte0 == 1 && isPng == 1)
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
                    // In raw mode this skips (firstFrame>>3)*3 bytes, not whole frames. For
                    // example firstFrame 8 skips 3 bytes.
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
                        l = gridSizes[k * 2] * gridSizes[k * 2 + 1];
                    } else
                    {
                        l = frameWidth * frameHeight;
                    }
                    // Three bytes are stored for every 8 pixels, so a 16x16 frame gives 256>>3 =
                    // 32, times 3 = 96 bytes.
                    frameBytes[k] = new byte[(l >> 3) * 3];
                    inputstream.read(frameBytes[k]);
                }
                if((byte0 == 1))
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

         
            
            if(isPng == 1)
            {
                dataChunk = null;
                headerChunk = null;
            }
            if(byte0 == 1)
            {
                frameBytes = null;
            } else
            {
                images = null;
            }
            inputstream.close();
            inputstream = null;
            if(byte0 == 1 )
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
     * The list holds a count first, then frame indices in rising order. Only the listed frames are
     * decoded. Every other slot of images is left null.
     */
    public void loadSelected(byte abyte0[])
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
            for(int k = 0; i != abyte0[0]; k++)
            {
                if(k > abyte0[i + 1])
                {
                    i++;
                }
                if(k == abyte0[i + 1])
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

    public void load()
    {
        loadSheet((byte)0, (byte)0, (byte)0);
    }

    public void loadFrames(byte byte0)
    {
        loadSheet((byte)0, byte0, (byte)0);
    }

    public void loadOne(byte byte0)
    {
        loadSheet((byte)1, byte0, (byte)0);
    }

}
