/*
 * Timer task that calls the canvas's render method on every tick of the timer it is scheduled on.
 */
package elvario;

import java.util.TimerTask;

	/**
	 * 定时器任务
	 */

	class GameTimerTask extends TimerTask {

        GameCanvas canvas;

        public GameTimerTask(GameCanvas canvas) {
            this.canvas = canvas;
        }//GameTimerTask

        public void run() {
            canvas.render();
        }//run

    }//GameTimerTask
