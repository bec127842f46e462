/*
 * Holds the level data and builds each level into the TileMap and the actor pool. For levels 0 and
 * 10, loadLevel copies a fixed 15×15 layout. For levels 1 to 9, generateLevel assembles a 21×21
 * map in the game's tileMap from nine random 7×7 blocks. loadLevel then sets the map size and
 * activates the player and that level's guards. applyStartCell reads cell pixel positions, so it
 * has to run after TileMap.buildGrid has laid out the new grid. The strings hold level names and
 * message texts.
 */
package elvario;

public class LevelScript {

    /**
     * 各层地图大小
     */
    int[][] levelSizes = {

            {15, 15},//0
            {21, 21},
            {21, 21},
            {21, 21},
            {21, 21},
            {21, 21},
            {21, 21},
            {21, 21},
            {21, 21},
            {21, 21},
            {15, 15}//10,地狱之门
    };

    /**
     * Guards per level, 0 to 10; loadLevel activates this many actors after actor 0, so each entry
     * must stay below actorCount, and level 1's 9 uses the whole ten-actor pool.
     */
    int[] guardCounts = {0, 9, 5, 7, 7, 7, 9, 9, 9, 9, 5};

    /**
     * One levelTiles row index for each of the nine 7×7 blocks, in row-major order over the 3×3
     * block grid.
     */
    int[] randomKeys = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    int keyCount;

    int lastCruiseMessage = 4;
    int screenId = 6;

    /**
     * Indexed by level, each padded with spaces to 17 characters.
     */
    String[] levelNames =
            {"Crueast          ",//0
                    "Hades:first floor",
                    "Hades:2          ",
                    "Hades:3          ",
                    "Hades:4          ",
                    "Hades:5          ",
                    "Hades:6          ",
                    "Hades:7          ",
                    "Hades:8          ",
                    "Hades:9          ",
                    "The gate of hell "//10,地狱之门
            };

    String helpMessage = "Help message: direction key to control wa-lk, left func-tion key to s-et bomb,and r-ight function key to exit";
    String[] cruiseMessages =
            {
                    "This is Cruea-st, are you l-ooking for so-meone?                                                          ",
                    "Many people to Hades for tr-easures have  never come ba-ck, are you h-ere  looking  for treasures as well?",
                    "Girl, you are coming a wron-g place, horr-ible and unsa-fe  You'd bet-ter leave now.                      ",
                    "It is darking, go home now. When dark, no-body dares to wander around the street.                         ",
                    ".....                                                                                                     "
            };
    String[] hintMessages =
            {
                    "Barbara, work hard to pract-ice magic,not always playin-g. Being your master, I am old, and can n-ever control  you. Alas             ",
                    "Barbara,I hav-e no ideas to increase your magic besides finding ice m-ine in the Ha-des, it is po-ssibly helpful                      ",
                    "The entrance  to Hades is n-ot far away.  There are     nine levels   in it. The gu-ards are mana-ging keys to  underground.          ",
                    "Your ice mine is not bad. I can help you  improve hell  fire to deal  with the evils .Be careful  when using no-t to burn you-rself!  ",
                    "Come back fro-m Hades? But  your ice mine is not enough to upgrade he-ll fire. Coll-ect more to   get much stro-nger.                 ",
                    "I have been w-aiting for yo-u until musta-che got white At last you g-oing out of   Hades, alas.. Rest here, wa-it for new ad-venture."
            };


    /**
     * 地图瓦片,生成地图一图案
     */
    int[][] levelTiles = {
            {0, 0, 1, 1, 2, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 6, 1, 1, 1, 6, 0, 0, 7, 11, 0, 0, 7, 0, 0, 9, 1, 6,
                    1, 9, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 1, 9, 2, 0, 0},
            {0, 0, 0, 27, 0, 0, 0, 0, 1, 6, 2, 0, 6, 2, 0, 0, 7, 0, 0, 7, 0, 0, 6, 9, 2, 0, 7, 11, 0, 7, 0, 0, 0, 9, 2,
                    1, 9, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1},
            {1, 2, 0, 0, 0, 1, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0, 6, 1, 1, 2, 0, 0, 0, 8, 11, 3, 3, 0, 0, 1, 9, 2, 0, 0, 0,
                    0, 0, 0, 0, 0, 27, 0, 1, 2, 11, 0, 0, 1, 1},
            {7, 0, 0, 6, 1, 1, 1, 7, 0, 0, 8, 0, 0, 11, 7, 0, 0, 7, 3, 0, 0, 9, 2, 0, 9, 2, 0, 6, 0, 0, 0, 0, 0, 0, 7,
                    0, 0, 0, 0, 0, 0, 7, 1, 1, 1, 9, 0, 0, 7},
            {3, 0, 0, 0, 0, 0, 3, 0, 0, 1, 6, 2, 0, 0, 0, 0, 0, 7, 11, 0, 0, 0, 1, 1, 9, 1, 2, 0, 0, 0, 0, 7, 0, 0, 0,
                    3, 0, 0, 8, 0, 3, 0, 3, 0, 0, 0, 0, 3, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 6, 2, 0, 0, 3, 0, 3, 9, 2, 27, 0, 0, 0, 0, 0, 0, 0, 3, 0, 3, 0, 3, 0,
                    0, 1, 6, 1, 1, 6, 2, 0, 0, 9, 2, 11, 9, 2},
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 6, 1, 1, 2, 0, 0, 0, 8, 11, 0, 0, 0, 7, 0, 9, 1, 6, 2, 0, 8, 0, 0, 0, 8, 11,
                    0, 9, 1, 1, 1, 9, 2, 0, 0, 0, 0, 0, 0, 0},
            {0, 6, 2, 0, 0, 0, 0, 0, 9, 1, 6, 1, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 6, 1, 1, 6, 1, 2, 0, 8, 11, 11, 7, 0, 0,
                    0, 9, 1, 1, 9, 2, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 6, 2, 0, 1, 2, 0, 1, 9, 2, 3, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 6, 1, 1, 6, 2, 0, 0, 8, 11, 11, 7, 0, 0,
                    0, 9, 1, 1, 9, 2, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 27, 0, 1, 1, 6, 1, 1, 0, 0, 0, 0, 7, 0, 0, 0, 0, 6, 1, 9, 1, 6, 0, 0, 7, 0, 3, 0, 7, 0,
                    0, 9, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0},
            {3, 0, 0, 0, 0, 0, 0, 3, 0, 0, 3, 1, 2, 0, 3, 0, 3, 11, 11, 3, 0, 0, 0, 3, 11, 11, 3, 0, 0, 0, 3, 0, 0, 3,
                    0, 0, 1, 1, 2, 3, 0, 0, 3, 0, 0, 0, 0, 0, 0}
    };


    /**
     * 第0层地图
     */
    int[] tileTypes = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1, 1, 1, 1, 16, 16, 16, 16, 16, 16, 16, 16, 12, 12, 16, 12, 16, 16,
            16, 16, 16, 16, 16, 16, 16, 16, 16, 12, 12, 16, 12, 12, 16, 16, 16, 16, 16, 16, 13, 13, 13, 13, 13, 12, 16,
            12, 12, 16, 16, 16, 16, 16, 16, 13, 13, 13, 13, 13, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
            16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 18, 19, 18, 19, 17,
            16, 16, 16, 16, 18, 19, 18, 19, 18, 19, 20, 20, 20, 20, 17, 16, 16, 16, 16, 20, 20, 20, 20, 21, 22, 25, 16,
            16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 24, 16, 16, 16, 16, 16, 13, 13, 16, 16, 16, 16, 16, 16, 16,
            16, 13, 13, 13, 16, 16, 13, 13, 16, 16, 16, 13, 13, 13, 13, 13, 13, 13, 13, 16, 16, 13, 13, 16, 16, 16, 13,
            13, 13, 13, 13, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
            16, 16, 16, 16, 16, 16, 16};

    /**
     * 地狱之门地图
     */

    int[] tileCodes = {14, 15, 14, 15, 14, 15, 14, 15, 14, 15, 14, 15, 16, 12, 12, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19,
            18, 19, 17, 12, 12, 20, 20, 21, 22, 20, 20, 20, 20, 20, 20, 21, 22, 17, 12, 12, 24, 16, 16, 16, 16, 16, 16,
            16, 16, 16, 16, 16, 16, 12, 12, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 12, 12, 13, 13, 13, 13,
            13, 13, 13, 13, 13, 13, 13, 13, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 12, 12, 12, 6,
            6, 6, 6, 3, 3, 3, 3, 3, 3, 6, 6, 6, 6, 6, 9, 9, 9, 9, 6, 9, 9, 9, 9, 9, 6, 9, 9, 9, 9, 3, 3, 3, 0, 7, 3, 0,
            0, 0, 3, 7, 3, 3, 3, 3, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 7, 0, 0,
            0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0,
            7, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0};


    /**
     * Only levels 0 to 10 are valid, because levelSizes and guardCounts are indexed by level after
     * the switch. The map argument receives the fixed layouts, while generated levels are written
     * through game.tileMap.
     */
    public void loadLevel(TileMap map, int level, Game game) {

        switch (level) {

            case 0:

                // Copies 15 × 15 = 225 entries of tileTypes into the start of cellTypes; later
                // cells keep their old values but lie outside the new map size.
                copyRegion(map.cellTypes, tileTypes, levelSizes[level][0], levelSizes[level][1]);
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:

                generateLevel(game);
                break;

            case 10:
                copyRegion(map.cellTypes, tileCodes, levelSizes[level][0], levelSizes[level][1]);

                break;
            default:

                break;

        }//switch

        // Levels 4 to 10 set game.levelStarted to 1; lower levels leave it as it was.
        if (level > 3) {


            game.levelStarted = 1;

        }//if

        // Level 1 removes every type 27 cell. map.cellCount still holds the count from the last
        // buildGrid call, because the new width and height are set only below, so the new size
        // is read from levelSizes.
        if (level == 1) {

            for (int i = 0; i < levelSizes[level][0] * levelSizes[level][1]; i++) {


                if (map.cellTypes[i] == 27) {

                    map.cellTypes[i] = 0;
                }//if


            }//for.i


        }

        // The size is stored only now; TileMap.buildGrid reads these two fields to lay out cells
        // and set cellCount.
        map.mapWidth = levelSizes[level][0];
        map.mapHeight = levelSizes[level][1];

        game.actors.actors[0].state.active = 1;
        // Player plus guards: level 2 gives 5 + 1 = 6, so updateAll steps actors 0 to 5.
        game.actors.activeCount = guardCounts[level] + 1;


        // All actors are reset and all but actor 0 are deactivated. The next loop reactivates
        // actors 1..guardCounts[level], keeping active actors at the front.
        for (int i = 0; i < game.actors.actorCount; i++) {


            game.actors.actors[i].state.reset();

            if (i != 0) {

                game.actors.actors[i].state.active = -1;

            }//if


        }//for

        for (int j = 1; j < guardCounts[level] + 1; j++) {


            game.actors.actors[j].state.active = 1;
            // Every guard starts on cell 218, which is row 10, column 8 of a 21-wide map, or row
            // 14, column 8 of level 10's 15-wide map.
            game.actors.actors[j].state.tileIndex = 218;
        }//for

    }

    /**
     * Copies regionWidth × regionHeight entries, index for index, from the start of source to the
     * start of destination; both arrays need at least that many.
     */
    public void copyRegion(int[] destination, int[] source, int regionWidth, int regionHeight) {
        int iSource = 0;

        // Java evaluates the destination index before the right-hand side, so both sides use the
        // same iSource, and the increment applies to the next cell.
        for (int y0 = 0; y0 < regionHeight; y0++)
            for (int x0 = 0; x0 < regionWidth; x0++)
                destination[iSource] = source[iSource++];
    }

    /**
     * Only levels 0 and 10 get a fixed start: actor 0's position and target are both set to the
     * pixel origin of the start cell. Generated levels leave actor 0 where it is.
     */
    public void applyStartCell(Game game) {
        int startCell = 0;

        if (game.level == 0 || game.level == 10) {


            // 224 is the last cell of a 15×15 map: row 14, column 14.
            startCell = 224;
            game.actors.actors[0].state.tileIndex = startCell;
            game.actors.actors[0].setPosition(game.tileMap.cells[startCell].posX, game.tileMap.cells[startCell].posY);
            game.actors.actors[0].setTargetPosition(game.tileMap.cells[startCell].posX, game.tileMap.cells[startCell].posY);
        }//if
    }//applyStartCell

    /**
     * 生成地图
     */
    public int generateLevel(Game game) {
        int codeOk = 0;
        int rownum = 0;
        int levelRow = 0;
        int levelCol = 0;
        int i = 0;
        int target = 0;
        int ii = 0;
        int iii = 0;


        int offset = 0;


        // Picks one levelTiles pattern per block, with bounds 0 and 10, the first and last
        // levelTiles rows. Each pattern's 49 entries are read as seven rows of seven cells.
        for (i = 0; i < 9; i++) {

            randomKeys[i] = game.canvas.randomInt(0, 10);


        }//for

        // Writes all 441 cells in order. levelRow picks a band of seven map rows, levelCol picks
        // the row inside the band, rownum picks the block across it, and ii picks the column
        // inside the block. So iii = levelRow×147 + levelCol×21 + rownum×7 + ii. For example,
        // levelRow 1, levelCol 2, rownum 0 and ii 3 give cell 192, which is row 9, column 3, taken
        // from levelTiles[randomKeys[3]][17].
        for (levelRow = 0; levelRow < 3; levelRow++) {

            for (levelCol = 0; levelCol < 7; levelCol++) {

                for (rownum = 0; rownum < 3; rownum++) {

                    for (ii = 0; ii < 7; ii++) {

                        target = randomKeys[rownum + offset];
                        game.tileMap.cellTypes[iii] = levelTiles[target][ii + levelCol * 7];
                        iii++;

                    }//for.ii

                }//for.rownum

            }//for.levelCol

            // Each band uses the next three keys: offset is 0, 3 and 6 for the three bands.
            offset += 3;
            levelCol = 0;

        }//for.levelRow

        // 340 is row 16, column 4, and 418 is row 19, column 19, so the type 10 cell lands in the
        // bottom rows. Its neighbours are set to 0, which checkTile type 1 accepts.
        target = game.canvas.randomInt(340, 418);
        game.tileMap.cellTypes[target] = 10;
        // The cell to the right is cleared without a bound check; target is at most 418, which
        // keeps it inside the 441 cells.
        game.tileMap.cellTypes[target + 1] = 0;


        // Clears the cell one row below, 21 cells on, and then the cell one row above, each only
        // while the index passes its range test.
        if (target + 21 < 440) {

            game.tileMap.cellTypes[target + 21] = 0;
        }//if

        if (target - 21 > 0) {

            game.tileMap.cellTypes[target - 21] = 0;
        }//if

        // Clears the cell to the left.
        if (target != 0) {

            game.tileMap.cellTypes[target - 1] = 0;
        }//if


        return codeOk;
    }//generateLevel


}//LevelScript
