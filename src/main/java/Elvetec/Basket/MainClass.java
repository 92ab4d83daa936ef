/*
 * Runs the game's MIDlet lifecycle. On its first call only, startApp allocates the score, stats
 * and team arrays, restores them from a record store through loadData and shows the canvas through
 * setScreen. setScreen swaps the one current Displayable by a byte state, which MenuScreen reads
 * through the static instance. saveData and loadData share one record layout, and loadData also
 * fills BasketCanvas's static music paths, sprite sheets and trajectory tables. loadSprites frees
 * the sheets of the other game mode before loading the ones for gameMode. drawLevelImages and
 * loadBackgroundFrames decode background images from one packed PNG sheet.
 */
package Elvetec.Basket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MainClass
    extends MIDlet
{

    public byte screenState;    //frame que se está va ejecutando del menú
    
    public byte lastTeamIndex;
    public byte gameMode;
    public byte recordsGame;
    public byte newRecords;
    /**
     * Four names, filled from the saved record or from defaults, and saved and loaded in index
     * order.
     */
    public String teamNames[];
    public int speedLevel;
    public byte showIntro;
    public byte pendingAction;
    public static RecordStore recordStore;
    /**
     * Four rows of five ints. initData(0) resets columns 0 to 3 of each row, and initData(1)
     * resets column 4.
     */
    public int statsTable[][];
    /**
     * initData(0) resets entries 0 to 3 and initData(1) resets entry 4. Each entry is saved after
     * the name and code with the same index.
     */
    public int playerScores[];
    /**
     * Five entries each, written with playerScores as name, code and score triples.
     */
    public String playerNames[];
    public String playerCodes[];
    public boolean vibrationOn;
    public boolean soundOn;
    /**
     * Set by the constructor and read by MenuScreen and exitApp. It is null after exitApp.
     */
    public static MainClass instance;
    /**
     * The only screen reference this class holds. setScreen clears it before building the next
     * one.
     */
    private Displayable currentScreen;
    /**
     * Set on the first startApp call, so later calls skip setup.
     */
    private boolean started;

    static 
    {
        // Runs a collection once when the class is initialized, before any game data is allocated.
        System.gc();
    }

    public MainClass()
    {
        instance = this;
        // 15 is not one of the states from 0 to 7 that setScreen builds a screen for. startApp
        // replaces it through setScreen(0).
        screenState = 15;
    }

    public void startApp()
    {
        // MIDP may call startApp again when the MIDlet resumes after pauseApp. The flag keeps the
        // saved data from being reloaded and the canvas from being rebuilt then.
        if(!started)
        {
            started = true;
            System.gc();
            recordsGame = 0;
            teamNames = new String[4];
            statsTable = new int[4][5];
            playerScores = new int[5];
            playerNames = new String[5];
            playerCodes = new String[5];
            BasketCanvas.gameClass = getClass();
            // The arrays above must exist first, because loadData writes into them and not into
            // new arrays.
            loadData();
            // Set after loadData, so a value read from storage cannot change it.
            showIntro = 1;
            setScreen((byte)0);
        }
    }

    public void setScreen(byte screen)
    {
        // Drops the old screen and collects garbage before building the new one, so two screens
        // are not held in memory at once.
        currentScreen = null;
        System.gc();
        // The state is updated before the switch, so the new screen's constructor already sees the
        // new value.
        screenState = screen;
        switch(screen)
        {
        case 0:
            currentScreen = new BasketCanvas();
            break;

        case 1:
        // States 1 to 6 all get an OptionsForm. Only screenState tells those states apart.
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            currentScreen = new OptionsForm();
            break;

        case 7:
            currentScreen = new MenuScreen();
            break;

        // For any other state, null reaches setCurrent. MIDP treats that as a request to move the
        // MIDlet to the background.
        default:
            currentScreen = null;
            break;
        }
        Display.getDisplay(this).setCurrent(currentScreen);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean flag)
    {
    }

    /**
     * Calls destroyApp and then notifyDestroyed. instance is nulled afterwards, so no code may use
     * MainClass.instance after exit.
     */
    public static void exitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Writes the whole state as one record in a fixed order: five name, code and score triples,
     * then the 4x5 stats table, game mode, last team index, four team names, sound and vibration.
     * loadData reads in this same order, so both methods must change together. An argument of 1
     * adds a new record. Any other value overwrites record 1, which must already exist.
     */
    public void saveData(byte mode)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            int i;
            for(i = 0; i < 5; i++)
            {
                dataoutputstream.writeUTF(playerNames[i]);
                dataoutputstream.writeUTF(playerCodes[i]);
                dataoutputstream.writeInt(playerScores[i]);
            }

            for(i = 0; i < 4; i++)
            {
                for(int j = 0; j < 5; j++)
                {
                    dataoutputstream.writeInt(statsTable[i][j]);
                }

            }

            dataoutputstream.writeByte(gameMode);
            dataoutputstream.writeByte(lastTeamIndex);
            dataoutputstream.writeUTF(teamNames[0]);
            dataoutputstream.writeUTF(teamNames[1]);
            dataoutputstream.writeUTF(teamNames[2]);
            dataoutputstream.writeUTF(teamNames[3]);
            dataoutputstream.writeBoolean(soundOn);
            dataoutputstream.writeBoolean(vibrationOn);
            // Closing flushes the data stream, so toByteArray returns every byte written above.
            dataoutputstream.close();
            byte record[] = bytearrayoutputstream.toByteArray();
            // The store is opened with create set, so it exists even on the first save. It is
            // closed again after each write.
            recordStore = RecordStore.openRecordStore(GameData.recordHeaders[1], true);
            if(mode == 1)
            {
                recordStore.addRecord(record, 0, record.length);
            } else
            {
                recordStore.setRecord(1, record, 0, record.length);
            }
            recordStore.closeRecordStore();
            bytearrayoutputstream = null;
            dataoutputstream = null;
        }
        catch(Exception exception) {
        }
    }

    /**
     * Resets saved values to defaults in groups. 0 resets names, stats columns 0 to 3 and scores 0
     * to 3. 1 resets codes, stats column 4 and score 4. 15 resets both groups, and any other value
     * changes nothing. loadData uses 15 for a fresh store.
     */
    public void initData(byte game)
    {
        if(game == 0 || (byte)0x0f == game)
        {
              for(int i = 0; i < 5; i++)
            {
                playerNames[i] = GameData.recordHeaders[0];
            }

            int j[] = {
                1500, 30, 99, 0
            };
            int ai[] = {
                20, 30, 99, 0
            };
            // Trace for k = 2: statsTable[2] gets 1500, 30, 99 and 0 in columns 0 to 3, and
            // playerScores[2] gets ai[2], which is 99.
            for(int k = 0; k < 4; k++)
            {
                for(int l = 0; l < 4; l++)
                {
                    statsTable[k][l] = j[l];
                }

                playerScores[k] = ai[k];
            }

        }
        if(game == 1 || (byte)0x0f == game)
        {
              for(int i = 0; i < 5; i++)
            {
                playerCodes[i] = GameData.recordHeaders[0];
            }

            int j[] = {
                5000, 70
            };
            // Every row gets 5000 in column 4. Only playerScores[4] gets 70, which completes the
            // five scores that the loop in the first group leaves at index 4.
            for(int k = 0; k < 4; k++)
            {
                statsTable[k][4] = j[0];
            }

            playerScores[4] = j[1];
        }
    }

    /**
     * Restores the saved state, or writes defaults on the first run, and then loads shared assets.
     * The two try blocks are separate, so assets still load when reading the record fails.
     */
    private void loadData()
    {
        try
        {
            recordStore = RecordStore.openRecordStore(GameData.recordHeaders[1], true);
            // An empty store means nothing was saved yet, so defaults are built and stored.
            if(recordStore.getNumRecords() == 0)
            {
                initData((byte)0xf);
                gameMode = 0;
                lastTeamIndex = 0;
                teamNames[0] = GameData.recordHeaders[2];
                teamNames[1] = GameData.recordHeaders[3];
                teamNames[2] = GameData.recordHeaders[4];
                teamNames[3] = GameData.recordHeaders[5];
                soundOn = true;
                vibrationOn = true;
                // Closed before saveData, because saveData opens and closes the store itself.
                recordStore.closeRecordStore();
                // Mode 1 adds the record. On a new store, the first added record gets ID 1, which
                // is the ID read back below and overwritten by later saves.
                saveData((byte)1);
            } else
            {
              
                // Fields are read in exactly the order saveData writes them. Any change in that
                // order shifts every later value.
                byte record[] = recordStore.getRecord(1);
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(record));
                for(int i = 0; i < 5; i++)
                {
                    playerNames[i] = datainputstream.readUTF();
                    playerCodes[i] = datainputstream.readUTF();
                    playerScores[i] = datainputstream.readInt();
                }

                for(int j = 0; j < 4; j++)
                {
                    for(int k = 0; k < 5; k++)
                    {
                        statsTable[j][k] = datainputstream.readInt();
                    }

                }

               gameMode = datainputstream.readByte();
                lastTeamIndex = datainputstream.readByte();
                teamNames[0] = datainputstream.readUTF();
                teamNames[1] = datainputstream.readUTF();
                teamNames[2] = datainputstream.readUTF();
                teamNames[3] = datainputstream.readUTF();
                soundOn = datainputstream.readBoolean();
                vibrationOn = datainputstream.readBoolean();
                datainputstream.close();
                recordStore.closeRecordStore();
                datainputstream = null;
            }
        }
        catch(Exception exception) {
            // On failure, the fields read so far keep their new values and the rest keep what
            // startApp set.
            System.out.println("opening:"+exception);
        }
        try
        {
            // Everything below shares one try block, so a failure in any load skips all loads
            // after it without notice. Only the track paths are stored here, and nothing in this
            // method plays them.
            BasketCanvas.gameTrack = "/canasta.mid";
            BasketCanvas.introTrack = "/gasol 11.mid";
            BasketCanvas.loadTrack = "/topgam.mid";
            BasketCanvas.bonusTrack = "/mate.mid";
            BasketCanvas.loseTrack = "/qualify.mid";
            BasketCanvas.auxTrack = "/outTime.mid";

            // Each sheet's path and frame fields must be set before loadOne, because loadSheet
            // reads them while decoding. loadOne builds the images and frees the raw chunk data.
            BasketCanvas.titleSprites = new SpriteSheet();
                BasketCanvas.titleSprites.resourcePath = "/sprites_topgam.tar.png";
                BasketCanvas.titleSprites.frameWidth = (128);
                BasketCanvas.titleSprites.frameHeight = (128);
                BasketCanvas.titleSprites.anchorY = (30);
                BasketCanvas.titleSprites.frameCount = (1);
                BasketCanvas.titleSprites.loadOne((byte)0);

                BasketCanvas.fontSprites = new SpriteSheet();
                BasketCanvas.fontSprites.resourcePath = "/sprites_numeros.tar.png";
                BasketCanvas.fontSprites.anchorY = (18);
                BasketCanvas.fontSprites.frameWidth = (8);
                BasketCanvas.fontSprites.frameHeight = (16);
                BasketCanvas.fontSprites.frameCount = (10);
                BasketCanvas.fontSprites.loadOne((byte)0);

                BasketCanvas.digitSprites = new SpriteSheet();
                BasketCanvas.digitSprites.resourcePath = "/sprites_numeritos.tar.png";
                BasketCanvas.digitSprites.anchorY = (20);
                BasketCanvas.digitSprites.frameWidth = (8);
                BasketCanvas.digitSprites.frameHeight = (8);
                BasketCanvas.digitSprites.frameCount = (12);
                BasketCanvas.digitSprites.loadOne((byte)0);

                BasketCanvas.ballSprites = new SpriteSheet();
                BasketCanvas.ballSprites.resourcePath = "/sprites_balon_naranja_todos.tar.png";
                BasketCanvas.ballSprites.anchorY = (0);
                BasketCanvas.ballSprites.frameWidth = (16);
                BasketCanvas.ballSprites.frameHeight = (16);
                BasketCanvas.ballSprites.frameCount = (12);
                BasketCanvas.ballSprites.loadOne((byte)0);

                BasketCanvas.getReadySprites = new SpriteSheet();
                BasketCanvas.getReadySprites.resourcePath = "/getready.tar.png";
                BasketCanvas.getReadySprites.frameWidth = (48);
                BasketCanvas.getReadySprites.frameHeight = (104);
                BasketCanvas.getReadySprites.anchorY = (22);
                BasketCanvas.getReadySprites.frameCount = (1);
                // load keeps the raw frames and palettes for later buildImage calls, and it leaves
                // images null.
                BasketCanvas.getReadySprites.load();
                // Made after load, because load sets images to null. Its one slot starts empty.
                BasketCanvas.getReadySprites.images = new Image[1];

                // Exactly 14 sequences are read. A shorter file throws EOFException, which the
                // catch below absorbs, and the later entries stay unset.
                int totalSequences = 14;

                // Each sequence: frame count, three base shorts, then three bytes per frame
                InputStream is = getClass().getResourceAsStream("/trayectorias.try");
                // getResourceAsStream returns null for a missing resource, so the first read then
                // fails into the same catch.
                DataInputStream dis = new DataInputStream(is);
                BasketCanvas.frameCounts = new int[totalSequences];
                BasketCanvas.baseX = new short[totalSequences];
                BasketCanvas.baseY2 = new short[totalSequences];
                BasketCanvas.baseZ = new short[totalSequences];
                BasketCanvas.frameDeltas = new byte[totalSequences][];

                for (int i = 0; i < totalSequences; i++) {
                    BasketCanvas.frameCounts[i] = dis.readInt();
                    BasketCanvas.baseX[i] = dis.readShort();
                    BasketCanvas.baseY2[i] = dis.readShort();
                    BasketCanvas.baseZ[i] = dis.readShort();
                    // Three bytes per frame, so a sequence with 20 frames holds 60 bytes.
                    BasketCanvas.frameDeltas[i] = new byte[BasketCanvas.frameCounts[i] * 3];
                    // readFully keeps reading, since a single read call can return fewer bytes.
                    dis.readFully(BasketCanvas.frameDeltas[i]);
                }
                dis.close();
        }
        catch(Exception exception1) {}
    }

    /**
     * Loads the sheets for the current game mode. Sheets belonging to the other mode are
     * nulled first, so both sets are never in memory together.
     */
    public void loadSprites()
    {
        // Rows for loadBackgroundFrames and drawLevelImages. If index 2 is 127, the row only skips
        // index 1 images of the background sheet. Every other row decodes one image, which
        // drawLevelImages draws index 5 times at the pairs from index 6 on. The 12 decoding rows
        // are 0 to 2, 4 to 10, 12 and 13, which matches the 12 tile slots passed below.
        int backgroundRows[][] = {
            {
                64, 72, 3, 0, 0, 1, 0, 0
            }, {
                64, 16, 4, 0, 0, 1, 0, 0
            }, {
                64, 16, 4, 0, 0, 1, 0, 0
            }, {
                0, 7, 127
            }, {
                64, 40, 12, 0, 0, 1, 0, 0
            }, {
                64, 40, 12, 0, 0, 1, 0, 0
            }, {
                64, 40, 12, 0, 0, 1, 0, 0
            }, {
                64, 40, 12, 0, 0, 1, 0, 0
            }, {
                64, 40, 12, 0, 0, 1, 0, 0
            }, {
                64, 40, 12, 0, 0, 1, 0, 0
            }, {
                64, 40, 12, 0, 0, 1, 0, 0
            }, {
                0, 1, 127
            }, {
                64, 32, 14, 1, 0, 1, 0, 0
            }, {
                16, 80, 15, 1, 0, 1, 0, 0
            }
        };
        if(gameMode == 0)
        {
            BasketCanvas.tiles = null;
            BasketCanvas.playerSheet = null;
            BasketCanvas.dunkSheet = null;
            BasketCanvas.pageSprites = null;
            BasketCanvas.pageSpritesAlt = null;
            BasketCanvas.cursorSprite = null;
            // Collects garbage after the other mode's sheets are dropped, so their memory is free
            // before the new loads.
            System.gc();
            // Mode 0 draws into an off-screen image the size of the screen. The other mode
            // uses tiles instead and sets background to null.
            BasketCanvas.background = Image.createImage(BasketCanvas.screenWidth, BasketCanvas.screenHeight);
            BasketCanvas.stageBackground = new SpriteSheet();
            BasketCanvas.stageBackground.resourcePath = "/sprites_all_basket.tar.png";
            BasketCanvas.stageBackground.anchorY = (2);
            BasketCanvas.stageBackground.frameWidth = (16);
            BasketCanvas.stageBackground.frameHeight = (16);
            BasketCanvas.stageBackground.frameCount = (9);
            // With firstFrame at its default of 0, this takes images 0 to 8 of the sheet. Mode 1
            // takes images 4 to 8 of the same file.
            BasketCanvas.stageBackground.loadOne((byte)0);

            BasketCanvas.pageSprites = new SpriteSheet();
            BasketCanvas.pageSprites.resourcePath = "/sprites_commona.tar.png";
            BasketCanvas.pageSprites.gridMode = 1;
            BasketCanvas.pageSprites.anchorY = (19);
            BasketCanvas.pageSprites.frameCount = (6);
            BasketCanvas.pageSprites.gridSizes = GameData.spriteRegion;
            // firstFrame skips that many images before loading. This sheet takes images 3 to 8 of
            // the shared file, and pageSpritesAlt takes images 9 to 14.
            BasketCanvas.pageSprites.firstFrame = 3;
            BasketCanvas.pageSprites.loadOne((byte)0);

            BasketCanvas.pageSpritesAlt = new SpriteSheet();
            BasketCanvas.pageSpritesAlt.resourcePath = "/sprites_commona.tar.png";
            BasketCanvas.pageSpritesAlt.gridMode = 1;
            BasketCanvas.pageSpritesAlt.anchorY = (21);
            BasketCanvas.pageSpritesAlt.frameCount = (6);
            BasketCanvas.pageSpritesAlt.gridSizes = GameData.spriteRegion;
            BasketCanvas.pageSpritesAlt.firstFrame = 9;
            BasketCanvas.pageSpritesAlt.loadOne((byte)0);

            BasketCanvas.lastBallSprites = new SpriteSheet();
            BasketCanvas.lastBallSprites.resourcePath = "/sprites_balon_tricolor_todos.tar.png";
            BasketCanvas.lastBallSprites.anchorY = (1);
            BasketCanvas.lastBallSprites.frameWidth = (16);
            BasketCanvas.lastBallSprites.frameHeight = (16);
            BasketCanvas.lastBallSprites.frameCount = (12);
            BasketCanvas.lastBallSprites.loadOne((byte)0);

            BasketCanvas.wallSprites = new SpriteSheet();
            BasketCanvas.wallSprites.resourcePath = "/sprites_commona.tar.png";
            BasketCanvas.wallSprites.anchorY = (16);
            BasketCanvas.wallSprites.frameWidth = (80);
            BasketCanvas.wallSprites.frameHeight = (16);
            BasketCanvas.wallSprites.frameCount = (2);
            // With firstFrame 1 and two frames, this takes images 1 and 2 of the shared file.
            BasketCanvas.wallSprites.firstFrame = 1;
            BasketCanvas.wallSprites.loadOne((byte)0);

            BasketCanvas.playerSheet = new SpriteSheet();
            BasketCanvas.playerSheet.resourcePath = "/sprites_player_red.tar.png";
            BasketCanvas.playerSheet.gridMode = 1;
            BasketCanvas.playerSheet.anchorY = (17);
            BasketCanvas.playerSheet.frameCount = (20);
            // playerSheet and dunkSheet only get their settings here. Their frames are loaded
            // later by other code.
            BasketCanvas.playerSheet.gridSizes = GameData.pathCodes;

            BasketCanvas.overlaySprites = new SpriteSheet();
            BasketCanvas.overlaySprites.resourcePath = "/sprites_commona.tar.png";
            BasketCanvas.overlaySprites.frameWidth = (16);
            BasketCanvas.overlaySprites.frameHeight = (24);
            BasketCanvas.overlaySprites.anchorY = (29);
            BasketCanvas.overlaySprites.frameCount = 1;
            // This takes image 0 of the same shared file as the three sheets above.
            BasketCanvas.overlaySprites.loadOne((byte)0);
        } else
        {
            // tiles and dunkSheet are not cleared here, because both are replaced below.
            BasketCanvas.background = null;
            BasketCanvas.lastBallSprites = null;
            BasketCanvas.wallSprites = null;
            BasketCanvas.playerSheet = null;
            BasketCanvas.overlaySprites = null;
            BasketCanvas.pageSprites = null;
            BasketCanvas.pageSpritesAlt = null;
            System.gc();

            BasketCanvas.stageBackground = new SpriteSheet();
            BasketCanvas.stageBackground.resourcePath = "/sprites_all_basket.tar.png";
            BasketCanvas.stageBackground.anchorY = (2);
            BasketCanvas.stageBackground.frameWidth = (16);
            BasketCanvas.stageBackground.frameHeight = (16);
            BasketCanvas.stageBackground.frameCount = (5);
            BasketCanvas.stageBackground.firstFrame = 4;
            // firstFrame 4 with five frames takes images 4 to 8, the same end as the nine images
            // loaded in mode 0.
            BasketCanvas.stageBackground.loadOne((byte)0);

            BasketCanvas.pageSprites = new SpriteSheet();
            BasketCanvas.pageSprites.resourcePath = "/sprites_commonb.tar.png";
            BasketCanvas.pageSprites.gridMode = 1;
            BasketCanvas.pageSprites.anchorY = (19);
            BasketCanvas.pageSprites.frameCount = (3);
            BasketCanvas.pageSprites.gridSizes = GameData.spriteOffsets;
            BasketCanvas.pageSprites.firstFrame = 1;
            // Takes images 1 to 3 of the shared file, and pageSpritesAlt below takes images 4 to
            // 6.
            BasketCanvas.pageSprites.loadOne((byte)0);

            BasketCanvas.pageSpritesAlt = new SpriteSheet();
            BasketCanvas.pageSpritesAlt.resourcePath = "/sprites_commonb.tar.png";
            BasketCanvas.pageSpritesAlt.gridMode = 1;
            BasketCanvas.pageSpritesAlt.anchorY = (21);
            BasketCanvas.pageSpritesAlt.frameCount = (3);
            BasketCanvas.pageSpritesAlt.gridSizes = GameData.spriteOffsets;
            BasketCanvas.pageSpritesAlt.firstFrame = 4;
            BasketCanvas.pageSpritesAlt.loadOne((byte)0);

            BasketCanvas.cursorSprite = new SpriteSheet();
            BasketCanvas.cursorSprite.resourcePath = "/sprites_commonb.tar.png";
            BasketCanvas.cursorSprite.anchorY = (36);
            BasketCanvas.cursorSprite.frameCount = (1);
            BasketCanvas.cursorSprite.frameWidth = 16;
            BasketCanvas.cursorSprite.frameHeight = 8;
            // firstFrame stays 0, so the cursor is image 0 of the shared file.
            BasketCanvas.cursorSprite.loadOne((byte)0);
            // Must run before playerSheet and dunkSheet are rebuilt below, since it depends on
            // the backgroundRows table and the 12 tile slots.
            loadBackgroundFrames(backgroundRows, backgroundRows.length, 12);

            BasketCanvas.playerSheet = new SpriteSheet();
            BasketCanvas.playerSheet.resourcePath = "/sprites_carrera.tar.png";
            BasketCanvas.playerSheet.gridMode = 1;
            BasketCanvas.playerSheet.anchorY = (32);
            BasketCanvas.playerSheet.frameCount = (22);
            BasketCanvas.playerSheet.gridSizes = GameData.dataTableA;
            // Unlike mode 0, the player frames are built right away in this mode.
            BasketCanvas.playerSheet.loadOne((byte)0);

            BasketCanvas.dunkSheet = new SpriteSheet();
            BasketCanvas.dunkSheet.resourcePath = "/sprites_mates.tar.png";
            BasketCanvas.dunkSheet.gridMode = 1;
            BasketCanvas.dunkSheet.anchorY = (32);
            BasketCanvas.dunkSheet.frameCount = (27);
            BasketCanvas.dunkSheet.gridSizes = GameData.dataTableB;


        }
    }

    /**
     * Draws images from the background sheet onto BasketCanvas.background. Row index 5 gives how
     * many copies to draw, and the x, y pairs for them start at index 6. Each y is moved up 24
     * pixels. background must already exist, which only happens in game mode 0.
     */
    public void drawLevelImages(int rows[][], int rowCount)
    {
        System.gc();
       
        try
        {
            SpriteSheet spritesheet = new SpriteSheet();
            spritesheet.resourcePath = "/sprites_background.tar.png";
            // openPngStream reads the shared palette, transparency and end chunks and leaves the
            // stream at the first image.
            InputStream inputstream = spritesheet.openPngStream();
            // The one-slot arrays let buildImage(0) decode each image in turn without keeping
            // earlier ones.
            spritesheet.frameBytes = new byte[1][];
            spritesheet.headerChunks = new byte[1][];
            Graphics graphics = BasketCanvas.background.getGraphics();
            for(int k = 0; k < rowCount; k++)
            {
                // Rows marked 127 only skip that many images in the sheet
                if(rows[k][2] == 127)
                {
                    // keepBody 0 reads only the chunk types and skips their bodies, which moves
                    // past one image per call.
                    for(int i1 = 0; i1 < rows[k][1]; i1++)
                    {
                        spritesheet.skipToDataChunk(inputstream, (byte)0);
                    }

                } else
                {
                    // keepBody 1 keeps the chunk bodies, so the image can be decoded.
                    spritesheet.skipToDataChunk(inputstream, (byte)1);
                    spritesheet.frameBytes[0] = spritesheet.dataChunk;
                    spritesheet.headerChunks[0] = spritesheet.headerChunk;
                    Image image = spritesheet.buildImage((byte)0);
                    // With the loadSprites table, each decoding row has a count of 1 at 0, 0, so
                    // its image is drawn once at x 0, y -24.
                    for(int j1 = 0; j1 < rows[k][5]; j1++)
                    {
                        graphics.drawImage(image, rows[k][6 + j1 * 2], rows[k][7 + j1 * 2]-24, Graphics.TOP | Graphics.LEFT);
                    }

                }
            }

            inputstream.close();
            inputstream = null;
        }
        catch(Exception exception) { }
    }

    /**
     * Decodes every row that is not a skip row into BasketCanvas.tiles, in order. tileCount must
     * be at least the number of such rows, or the store goes past the end of the array.
     */
    private void loadBackgroundFrames(int rows[][], int rowCount, int tileCount)
    {
        System.gc();
        InputStream inputstream = null;
        SpriteSheet spritesheet = new SpriteSheet();
        spritesheet.resourcePath = "/sprites_background.tar.png";
        inputstream = spritesheet.openPngStream();
        spritesheet.frameBytes = new byte[1][];
        spritesheet.headerChunks = new byte[1][];
        // Replaces any earlier tiles array, even when it has the same size.
        BasketCanvas.tiles = new Image[tileCount];
        // k counts only decoded images. With the loadSprites table it ends at 12.
        int k = 0;
        for(int l = 0; l < rowCount; l++)
        {
            if(rows[l][2] == 127)
            {
                for(int j1 = 0; j1 < rows[l][1]; j1++)
                {
                    spritesheet.skipToDataChunk(inputstream, (byte)0);
                }

            } else
            {
                // Unlike drawLevelImages, this loop runs outside a try, so a decode failure
                // reaches the caller of loadSprites.
                spritesheet.skipToDataChunk(inputstream, (byte)1);
                spritesheet.frameBytes[0] = spritesheet.dataChunk;
                spritesheet.headerChunks[0] = spritesheet.headerChunk;
                BasketCanvas.tiles[k++] = spritesheet.buildImage((byte)0);
            }
        }

        // Only closing is guarded, so a failed close is ignored.
        try
        {
            inputstream.close();
        }
        catch(Exception exception) { }
        inputstream = null;
    }
}
