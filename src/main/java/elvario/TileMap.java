/*
 * Stores the current map as parallel arrays of cell types and pixel origins, sized for up to 441
 * cells. init allocates them once. After a level fills cellTypes and sets mapWidth and mapHeight,
 * buildGrid lays the cells out in pixel space and sizes the viewport. drawCells and redrawCell
 * then paint the cells through the canvas. The other methods test or change one cell's type and
 * update fields of the shared Game state.
 */
package elvario;

public class TileMap {

    int mapWidth = 0;
    int mapHeight = 0;
    /**
     * Number of cells laid out by the last buildGrid; drawCells loops over exactly this many.
     */
    int cellCount = 0;

    GameCanvas game;

    int cursor = 0;
    /**
     * 441 is 21 × 21, the size of the largest level.
     */
    int cellTotal = 441;

    Game state;

    Point[] cells;

    Rect view;
    int[] cellTypes;


    /**
     * 初始化
     *
     * @return 错误编码
     */
    int init(GameCanvas game, Game state) {

        int x = 0;
        int y = 0;
        int codeOk = 0;

        this.state = state;

        view = new Rect();

        this.game = game;

        cellTypes = new int[cellTotal];

        cells = new Point[cellTotal];

        for (int i = 0; i < cellTotal; i++) {

            cells[i] = new Point();
        }//for

        return codeOk;
    }//init


    /**
     * 创建地图
     *
     * @return 错误编码
     */
    int buildGrid() {
        int codeOk = 0;
        int codeError = -1;
        int cellType = 0;
        int pixX = 0;
        int pixY = 0;
        int x = 0;
        int y = 0;


        int pos = 0;


        // Cells are row-major: cell i is at column i % mapWidth and row i / mapWidth. So in a
        // 15-wide map, cell 17 gets (2 × tileWidth, 1 × tileHeight).
        cellCount = mapWidth * mapHeight;

        for (y = 0; y < mapHeight; y++) {
            for (x = 0; x < mapWidth; x++) {

                cells[pos].posX = pixX;
                cells[pos].posY = pixY;

                pixX += game.viewport.tileWidth;
                pos++;

            }//for.x

            pixX = 0;
            pixY += game.viewport.tileHeight;

        }//for.y


        // viewRect is set to cover the whole map in pixels.
        game.viewport.viewRect.left = 0;
        game.viewport.viewRect.top = 0;
        game.viewport.viewRect.bottom = mapHeight * game.viewport.tileHeight;
        game.viewport.viewRect.right = mapWidth * game.viewport.tileWidth;

        return codeOk;
    }//buildGrid


    /**
     * 绘制地图
     *
     * @return 错误编码
     */
    int drawCells() {

        int codeOk = 0;
        int codeError = -1;

        for (int i = 0; i < cellCount; i++) {

            view.left = cells[i].posX;
            view.top = cells[i].posY;
            // The cell rectangle is one tile. A cell is drawn only when containsRect
            // returns exactly 1.
            view.right = cells[i].posX + game.viewport.tileWidth;
            view.bottom = cells[i].posY + game.viewport.tileHeight;

            if (game.viewport.clipRect.containsRect(view) == 1) {

                game.drawSprite(cells[i].posX, cells[i].posY, 0, cellTypes[i]);
            }//if

        }//for

        return codeOk;
    }//drawCells

    /**
     * 重绘
     *
     * @param tile int*瓦片参数
     */
    void redrawCell(int tile) {

        // Unlike drawCells, this draws without testing the clip rectangle.
        game.drawSprite(cells[tile].posX, cells[tile].posY, 0, cellTypes[tile]);
    }//redrawCell

    /**
     * 按类型检查瓦片
     *
     * @param tile int*瓦片
     * @param type int*类型
     * @return 瓦片类型、1或-1
     */
    int checkTile(int tile, int type) {

        int codeOk = 0;
        int codeError = -1;

        int result = -1;

        // Type 2 matches only cell types 11, 23, 24, 25 and 27: it stores the cell index in
        // state.pendingKey and returns the cell type. Any other cell falls through and returns -1.
        if (type == 2) {
            switch (cellTypes[tile]) {

                case 11:
                case 23:
                case 24:
                case 25:
                case 27:
                    state.pendingKey = tile;
                    return cellTypes[tile];

            }//switch
        }//if

        // Type 1 gives 1 for the listed cell types and -1 for others. For example, a type 10 cell
        // gives 1 here but -1 under type 2. Any other type argument returns -1.
        if (type == 1) {

            switch (cellTypes[tile]) {

                case 0:
                case 4:
                case 5:
                case 10:
                case 16:
                case 17:
                case 32:
                case 33:
                    result = 1;
                    break;

            }//switch

        }//if

        return result;
    }//checkTile


    /**
     * 接触东西后的
     *
     * @param iCell int*东西
     * @return 错误编码
     */
    int applyCellEffect(int iCell) {
        // result is never reassigned, so every call returns -1; the effect shows only in the
        // changed cell and state.
        int result = -1;

        // Types 12 and 32 set state 7, pause, and clear every actor's direction; a 12 then also
        // becomes 16 below, while a 32 stays.
        if (cellTypes[iCell] == 12 || cellTypes[iCell] == 32) {

            state.paused = 1;
            state.state = 7;

            for (int i = 0; i < state.actors.actorCount; i++) {

                state.actors.actors[i].state.direction = -1;
                state.actors.actors[i].state.nextDirection = 0;
            }//for
        }//if

        switch (cellTypes[iCell]) {

            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:

                cellTypes[iCell] = 0;
                break;

            case 12:
            case 13:

                cellTypes[iCell] = 16;
                break;

            case 24:
            case 25:

                // Types 24 and 25 pause with state 6 and clear all actor directions, but keep
                // their cell type.
                state.paused = 1;
                state.state = 6;

                int i = 0;
                for (i = 0; i < state.actors.actorCount; i++) {

                    state.actors.actors[i].state.direction = -1;
                    state.actors.actors[i].state.nextDirection = 0;

                }//for

                break;

            case 28:
            case 29:
                // A cell turned to 32 will reach the state 7 branch on a later call.
                cellTypes[iCell] = 32;
                break;

        }//switch


        return result;
    }//applyCellEffect


    int cellX(int iCell) {


        return cells[iCell].posX;
    }

    int cellY(int iCell) {
        return cells[iCell].posY;
    }


    int addIce(int iCell) {

        if (cellTypes[iCell] == 11) {

            cellTypes[iCell] = 0;
            state.healthMax += 10;
            // healthMax rises by 10 and is capped at 100, so 95 becomes 100.
            if (state.healthMax >= 100) {

                state.healthMax = 100;

            }//if

            return 0;

        }

        return -1;
    }//addIce

    int addHealth(int iCell) {

        if (cellTypes[iCell] == 27) {

            cellTypes[iCell] = 0;

            state.healthValue += 50;


            // healthValue rises by 50 and is capped at 100, not at healthMax, so 70 becomes 100.
            if (state.healthValue > 100) {

                state.healthValue = 100;

            }

            return 0;

        }

        return -1;
    }//addHealth


    int takeKey(int iCell) {
        if (cellTypes[iCell] == 23) {
            cellTypes[iCell] = 0;

            state.messageIndex = 1;


            // Indices 21 to 100 fall in rows 1 to 4 of a 21-wide map; the chosen cell becomes type
            // 5 whatever it held.
            int trap = state.canvas.randomInt(21, 100);

            cellTypes[trap] = 5;


            return 0;

        }

        return -1;

    }//takeKey

}//TileMap
