/*
 * Holds the game's fixed data as public static final strings, byte grids and lists, nested int
 * tables and four ARGB colours. OptionsForm reads the string arrays by fixed positions and by
 * offsets built from screenState, recordsGame and the player index, so inserting or reordering an
 * entry changes which text those screens show. The final modifier fixes only each array reference;
 * the elements themselves can still be assigned.
 */
package Elvetec.Basket;

public class GameData {

    public final static String[] pauseLabels = {"Pausa", "Menu", "Continua"};
    /**
     * OptionsForm reads buttonLabels[recordsGame + 6], so entries 6 and 7 must stay in the same
     * order as menuTitles 6 and 7.
     */
    public final static String[] buttonLabels = {"Ok", "Indietro", "Elimina records", "Seleziona", "Esci", "Play", "SlamDunk", "Shootout", "Indietro"};
    /**
     * Several entries end with a space ("Tentativo ", "Media: ", "Minimo = ", "Round ") so a
     * number can be concatenated straight after them. OptionsForm uses index 10 above each average
     * line, 13 above the best-round line, and 16 and 17 as the labels of the game-mode choice and
     * the player-count field, so shifting earlier entries moves all of these.
     */
    public final static String[] messages = {"Pausa", "Pronti!", "Prossimo carrello!", "Tempo scaduto!", "Fine!", "Tentativo ", "Premi un tasto", "RISULTATO", "VINCITORE!", "Media: ", "Media Punti: ", "Punti", "Tempo", "Miglior punteggio del round:", "ELIMINATO", "Premi un tasto", "GIOCO", "GIOCATORI (1 a 4)", "Nuova partita", "Continua", "ORDINE", "Minimo = ", "QUALIFICATO", "Round ", "NON QUALIFICATO", "NUOVO RECORD!", "Caricamento...", "tempo:", "punti:"};
    /**
     * Entries 0 to 5 give the titles for screen states 1 to 6; entries 6 and 7 give the record
     * table title, taken from recordsGame.
     */
    public final static String[] menuTitles = {"Istruzioni", "Tabella dei record", "Opzioni", "Seleziona gioco", "Nome", "Nuovo record", "Shootout", "Slam Dunk"};
    /**
     * Shown as one string item when the form is built for screen state 1. Line breaks are literal
     * \n characters, and the accented letters are written as Unicode escapes, which javac resolves
     * whatever the source file's encoding.
     */
    public final static String helpText = "SHOOTOUT:\n\nRealizza il maggior numero di canestri nel minor tempo possibile.\nL'ultimo pallone di ogni carrello vale doppio.\nPremi '1' o '3' per passare al pallone successivo e guadagnare tempo.\n\nSLAM DUNK:\n\nRealizza il punteggio pi\u00f9 alto in ogni round.\nIl totale per ogni round corrisponde alla somma dei due migliori punteggi.\n\nArresta le barre: '5'\n\nModalit\u00e0 Multiplayer:\nSi gioca a turni. L'ultimo di ogni serie viene eliminato.\n\nModalit\u00e0 1 Giocatore:\nSi giocano 3 serie. Per passare alla serie seguente \u00e8 necessario superare il punteggio minimo.";

    /**
     * The index chosen here is stored as gameMode and picks the score layout in appendScores.
     */
    public final static String[] gameModes = {"Shootout", "Slam Dunk"};
    /**
     * OptionsForm reads index 0 into soundOn and index 1 into vibrationOn.
     */
    public final static String[] soundOptions = {"Suono", "Vibrazione"};
    /**
     * OptionsForm reads entries 6 to 9: for player-count index i from 0 to 3 it prints
     * recordHeaders[i + 6], so i = 0 gives "RECORD 1 GIOCATORE" and i = 3 gives "RECORD 4
     * GIOCATORI". These four must stay in ascending player order at these positions.
     */
    public final static String[] recordHeaders = {
        "***", "Tabella dei record", "Gi1", "Gi2", "Gi3", "Gi4",
        "RECORD 1 GIOCATORE", "RECORD 2 GIOCATORI", "RECORD 3 GIOCATORI", "RECORD 4 GIOCATORI"
    };
    /**
     * The trailing comma after the last string is legal in a Java array initializer and adds no
     * element, so the array has four items.
     */
    public final static String[] mainMenuItems = {
        "Inizia partita", "Istruzioni", "Tabella dei record", "Opzioni",};
    public final static String gameTitle = "Allstar basket";
    /**
     * Twelve byte values. Every byte table here is limited to -128..127; a literal outside that
     * range is a compile error unless it is cast.
     */
    public final static byte[] levelValues = {0, 25, 20, 0, 0, 20, 30, 20, 20, 0, 0, 0};
    /**
     * A nine-by-nine grid of small codes in which every row mirrors around its middle value, so an
     * edit to one side of a row keeps the row symmetric only if the other side is edited the same
     * way.
     */
    public final static byte[][] ballShapes = {
        {
            0, 0, 0, 0, 1, 0, 0, 0, 0
        }, {
            0, 0, 0, 1, 1, 1, 0, 0, 0
        },
        {
            0, 0, 8, 5, 5, 5, 8, 0, 0
        }, {
            0, 8, 8, 2, 7, 2, 8, 8, 0
        },
        {
            8, 8, 2, 7, 7, 7, 2, 8, 8
        }, {
            0, 8, 8, 2, 7, 2, 8, 8, 0
        },
        {
            0, 0, 8, 2, 7, 2, 8, 0, 0
        }, {
            0, 0, 0, 6, 6, 6, 0, 0, 0
        },
        {
            0, 0, 0, 0, 6, 0, 0, 0, 0
        }
    };
    /**
     * Another nine-by-nine grid, with the same dimensions as ballShapes.
     */
    public final static byte[][] courtShapes = {
        {
            9, 3, 3, 3, 0, 3, 3, 3, 9
        }, {
            9, 9, 3, 0, 0, 0, 3, 9, 9
        },
        {
            9, 9, 9, 0, 0, 0, 9, 9, 9
        }, {
            9, 11, 11, 0, 0, 0, 11, 11, 9
        },
        {
            9, 11, 0, 0, 0, 0, 0, 11, 9
        }, {
            10, 11, 11, 0, 0, 0, 11, 11, 10
        },
        {
            10, 10, 10, 4, 0, 4, 10, 10, 10
        }, {
            10, 10, 4, 4, 4, 4, 4, 10, 10
        },
        {
            10, 4, 4, 4, 4, 4, 4, 4, 4
        }
    };
    public final static byte[] startState = {9, 1, 6, 0, 3, 0, 0, 0};
    /**
     * Runs 0 to 4 and then repeats 0, so its last entry equals its first.
     */
    public final static byte[] indexOrder = {0, 1, 2, 3, 4, 0};
    /**
     * Two groups: the first has a single row, and the second has twenty rows whose first values
     * count from 1 to 19 and whose last row repeats the first group's row exactly. Rows hold four,
     * five or six ints, so any reader must check a row's length before indexing past its fourth
     * value. 0xffff is the int 65535, which fits only because this table is int rather than byte.
     */
    public final static int[][][] pathPoints = {
        {
            {
                0, 1, 114, 142
            }
        },
        {
            {
                1, 2, 107, 143
            }, {
                2, 2, 104, 146
            }, {
                3, 2, 101, 147, 101, 178
            }, {
                4, 2, 105, 147, 105, 173
            }, {
                5, 2, 109, 145, 107, 170
            }, {
                6, 1, 118, 149, 115, 168
            }, {
                7, 2, 128, 151, 131, 165
            }, {
                8, 1, 128, 147, 133, 153
            }, {
                9, 1, 126, 130, 133, 128
            }, {
                10, 1, 122, 110, 130, 110
            }, {
                11, 1, 125, 107, 131, 104
            }, {
                12, 1, 124, 105, 126, 96
            }, {
                13, 1, 119, 115, 122, 82
            }, {
                14, 1, 117, 124, 0xffff
            }, {
                15, 1, 118, 130
            }, {
                16, 1, 118, 135
            }, {
                17, 1, 122, 141
            }, {
                18, 1, 118, 147
            }, {
                19, 1, 118, 147
            }, {
                0, 1, 114, 142
            }
        }
    };
    public final static byte[] rangeBounds = {0, 19};
    public final static byte[] pathCodes = {
        40, 66, 48, 65, 48, 62, 56, 61, 48, 61, 48,
        63, 40, 59, 24, 57, 24, 62, 32, 78, 32, 98, 32, 101, 32, 103, 40, 93, 40, 86, 40, 83, 40, 77, 32, 67, 40, 61, 40, 61
    };
    public final static byte[] tileIds = {17, 26, 27, 28};
    /**
     * Fourteen groups of rows. Groups 0 to 4 use rows of three ints and have 1, 12, 3, 8 and 3
     * rows, and group 3 begins with the same three rows as group 2. Groups 5 to 13 each hold nine
     * rows of four ints whose last value is always 0 or 1, so row width depends on the group
     * index.
     */
    public final static int[][][] moveScript = {
        {
            {
                0, 0, 0
            }
        },
        {
            {
                1, 0, 4
            },
            {
                2, 1, 9
            },
            {
                3, 16, -4
            },
            {
                4, 46, 2
            },
            {
                5, 16, -2
            },
            {
                6, 34, -1
            },
            {
                2, 38, 5
            },
            {
                3, 16, -4
            },
            {
                4, 46, 2
            },
            {
                5, 16, -2
            },
            {
                6, 34, -1
            },
            {
                2, 38, 4
            }
        },
        {
            {
                13, -5, 5
            },
            {
                14, 1, 41
            },
            {
                15, 6, -12
            }
        },
        {
            {
                13, -5, 5
            },
            {
                14, 1, 41
            },
            {
                15, 6, -12
            },
            {
                15, 0, 0
            },
            {
                19, -21, 5
            },
            {
                20, -20, 6
            },
            {
                21, 14, -9
            },
            {
                15, 0, -1
            }
        },
        {
            {
                16, 6, 41
            },
            {
                17, 5, 39
            },
            {
                18, -1, 18
            }
        },
        {
            {
                7, 38, -1, 0
            }, {
                8, 28, 9, 0
            }, {
                9, 9, -20, 0
            },
            {
                0, 6, -28, 1
            }, {
                1, 10, -17, 1
            }, {
                2, 11, 2, 1
            },
            {
                26, 12, 6, 1
            }, {
                11, 40, 5, 0
            }, {
                12, 4, 0, 0
            }
        },
        {
            {
                7, 38, -1, 0
            }, {
                8, 27, 9, 0
            }, {
                9, 9, -20, 0
            },
            {
                3, -1, -31, 1
            },
            {
                4, 7, -3, 1
            },
            {
                4, 18, -9, 1
            },
            {
                5, 37, -10, 1
            },
            {
                11, 41, 19, 0
            },
            {
                12, 4, 0, 0
            }
        },
        {
            {
                7, 38, -1, 0
            },
            {
                8, 27, 9, 0
            },
            {
                9, 9, -20, 0
            },
            {
                3, -2, -18, 1
            },
            {
                6, 17, -19, 1
            },
            {
                7, 18, -4, 1
            },
            {
                8, 9, -8, 1
            },
            {
                11, 42, 15, 0
            },
            {
                12, 5, 0, 0
            }
        },
        {
            {
                7, 38, -1, 0
            }, {
                8, 27, 9, 0
            }, {
                9, 10, -20, 0
            },
            {
                9, 12, -22, 1
            },
            {
                10, 21, -9, 1
            }, {
                11, 8, -8, 1
            }, {
                2, 17, -6, 1
            },
            {
                11, 29, 11, 0
            }, {
                12, 5, 0, 0
            }
        },
        {
            {
                7, 38, -1, 0
            },
            {
                8, 27, 9, 0
            },
            {
                9, 9, -20, 0
            },
            {
                3, -1, -31, 1
            },
            {
                12, 12, -2, 1
            },
            {
                12, 20, -6, 1
            },
            {
                13, 46, -3, 1
            },
            {
                14, 13, 8, 1
            },
            {
                12, 10, 1, 0
            }
        },
        {
            {
                7, 38, -1, 0
            },
            {
                8, 27, 9, 0
            }, {
                9, 9, -20, 0
            },
            {
                18, 16, -17, 1
            },
            {
                15, -4, -12, 1
            },
            {
                16, 23, -10, 1
            },
            {
                17, 26, 3, 1
            },
            {
                11, 13, 3, 0
            },
            {
                12, 7, 3, 0
            }
        },
        {
            {
                10, 15, -5, 0
            },
            {
                18, 38, -9, 1
            },
            {
                19, 4, -28, 1
            },
            {
                20, 38, -19, 1
            },
            {
                20, 24, -4, 1
            },
            {
                20, 26, 4, 1
            },
            {
                17, 23, 14, 1
            },
            {
                11, 12, 2, 0
            },
            {
                12, 7, 0, 0
            }
        },
        {
            {
                10, 15, -5, 0
            },
            {
                18, 38, -9, 1
            },
            {
                19, 4, -28, 1
            },
            {
                21, 34, -12, 1
            },
            {
                21, 23, -5, 1
            },
            {
                22, 15, 4, 1
            },
            {
                23, 27, -5, 1
            },
            {
                23, 12, 6, 1
            },
            {
                12, 18, 8, 0
            }
        },
        {
            {
                10, 15, -5, 0
            },
            {
                18, 38, -9, 1
            },
            {
                24, 0, -23, 1
            },
            {
                25, 33, -16, 1
            },
            {
                25, 22, -5, 1
            },
            {
                2, 27, -2, 1
            },
            {
                26, 9, 13, 1
            },
            {
                11, 39, 5, 0
            },
            {
                12, 7, 0, 0
            }
        }
    };
    /**
     * Fourteen bytes; from index 5 on, every value is 8.
     */
    public final static byte[] stateFlags = {
        0, 11, 2, 7, 2, 8, 8, 8, 8, 8, 8, 8, 8, 8
    };
    /**
     * Same digit as the key the help text gives for stopping the bars; the two are separate
     * literals, so changing one leaves the other as it is.
     */
    public final static byte barKey = 5;
    public final static byte[] dataTableA = {
        24, 73, 32, 70, 48, 61, 64, 60, 48, 62, 64, 61, 56, 65, 40, 64, 32, 56, 32, 71, 56, 70, 32, 86, 48, 87, 32, 94, 32, 64, 32, 77, 72, 56, 80, 35, 88, 19, 40, 70, 56, 66, 40, 73
    };
    public final static byte[] dataTableB = {
        32, 92, 32, 96, 40, 92, 40, 76, 56, 66, 40, 84, 48, 67, 40, 61,
        40, 75, 24, 86, 24, 77, 48, 76, 48, 59, 32, 93, 32, 91, 40, 70, 40, 81, 32, 83, 40, 80, 48, 96, 24, 102, 40, 86, 40, 70, 32, 85, 64, 80, 40, 85, 56, 86
    };
    /**
     * Nine rows of eight bytes; the value at index 5 is 0 in every row.
     */
    public final static byte[][] spriteTable = {
        {
            52, 6, 12, 8, 28, 0, 20, 30
        }, {
            31, 7, 20, 8, 12, 0, 10, 15
        },
        {
            49, 7, 16, 24, 28, 0, 15, 25
        }, {
            45, 7, 24, 8, 24, 0, 5, 18
        },
        {
            40, 7, 8, 8, 8, 0, 12, 22
        }, {
            58, 6, 28, 20, 12, 0, 5, 10
        },
        {
            25, 7, 16, 8, 24, 0, 10, 25
        }, {
            26, 8, 12, 16, 12, 0, 10, 22
        },
        {
            22, 6, 28, 12, 12, 0, 15, 26
        }
    };
    /**
     * Four consecutive values, 32 to 35, beside frameIdsAlt's 22 to 25.
     */
    public final static byte[] frameIds = {32, 33, 34, 35};
    public final static byte[] frameIdsAlt = {22, 23, 24, 25};
    /**
     * One opaque ARGB colour for each of the at most four player slots. OptionsForm paints player
     * i's name strip with colors[i]; Graphics.setColor(int) uses only the low 24 RGB bits, so the
     * 0xff alpha byte has no effect there.
     */
    public final static int[] colors
            =    {
                0xffff0000, 0xff2060ff, 0xff00a020, 0xff8000ac
            };
    /**
     * Two rows of seven: the first alternates 2 and 1, the second counts from 3 to 9.
     */
    public final static byte[][] stepTable = {
        {
            2, 1, 2, 1, 2, 1, 2
        }, {
            3, 4, 5, 6, 7, 8, 9
        }
    };
    public final static byte[] spriteRegion = {120, 9, 24, 11};
    public final static byte[] spriteOffsets = {72, 10, 112, 6, 32, 12};
    /**
     * Three rows of thirteen values; within each row the values never increase from left to right,
     * and the last row ends with two zeros.
     */
    public final static byte[][] speedTable = {
        {
            13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1
        }, {
            17, 15, 13, 12, 11, 10, 8, 7, 5, 4, 2, 1, 0
        }, {
            20, 17, 15, 12, 11, 9, 7, 6, 4, 3, 1, 0, 0
        }
    };
    /**
     * Two rows of three ascending values, kept as int unlike the byte tables above.
     */
    public final static int[][] scoreLevels = {
        {
            15, 20, 25
        }, {
            70, 80, 90
        }
    };
}
