/*
 * Records the pixel origin of each cell in a sprite sheet grid of equal-sized cells, filled left
 * to right and top to bottom. unload and isLoaded report on the image reference, using 0 for
 * success and -1 otherwise.
 */
package elvario;

import javax.microedition.lcdui.Image;

class TileSet {

    int rows = 10;

    int count;
    int cellWidth;
    int cellHeight;
    int columns;
    Image image;
    Point[] cells;


    /**
     * 初始化图块坐标
     *
     * @return 错误编码
     */
    int load(String fileName, int columns, int count, int cellWidth, int cellHeight) {

        int x = 0;
        int y = 0;
        int codeOk = 0;
        int codeError = -1;

        int i = 0;


        int cellIndex = 0;


        // A held image blocks reloading, and the call returns -1.
        if (image != null) {
            return codeError;
        }//if

        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;

        this.count = count;
        this.columns = columns;

        cells = new Point[this.count];

        for (i = 0; i < this.count; i++) {

            cells[i] = new Point();

        }//for.i


        // Stops with 0 once count origins are set; for example, with 8 columns of 16×16 cells,
        // cell 9 gets (16, 16). A count above rows × columns returns -1.
        for (int row = 0; row < rows; row++) {

            for (int col = 0; col < this.columns; col++) {

                cells[cellIndex].posX = x;
                cells[cellIndex].posY = y;

                x += this.cellWidth;
                cellIndex++;

                if (cellIndex >= this.count) {
                    return codeOk;
                }//if

            }//for.col

            x = 0;

            y += this.cellHeight;

        }//for.row

        return codeError;


    }//load

    /**
     * 卸载图片
     *
     * @return 错误编码
     */
    int unload() {

        int i = 0;


        // Returns -1 when no image is held; otherwise it drops the reference and returns 0.
        if (image == null) {
            return -1;
        }


        all:
        {

            image = null;

        }//delete all

        return 0;


    }//unload


    /**
     * 图片是否加载
     *
     * @return 错误编码
     */
    int isLoaded() {

        int i = 1;

        if (image == null) {
            return -1;
        }

        return 0;

    }//isLoaded


}//TileSet
