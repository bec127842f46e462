/*
 * Keeps a fixed pool of Walker actors, ten by default, created and initialised once by init.
 * updateAll then steps only the first activeCount of them, stopActor stops one by index, and
 * resetAll clears the direction of every actor in the pool.
 */
package elvario;

public class ActorSet {

    Walker[] actors;
    int actorCount = 10;
    /**
     * Stays 0 until loadLevel sets it to the level's guard count plus one, so updateAll moves
     * nothing before a level is loaded.
     */
    int activeCount = 0;

    GameCanvas game;


    /**
     * 初始化
     *
     * @return 错误编码
     */
    int init(GameCanvas game, Game state) {

        int i = 0;
        int codeOk = 0;

        this.game = game;
        actors = new Walker[actorCount];

        for (i = 0; i < actorCount; i++) {

            actors[i] = new Walker();
        }//for


        // Actor 0 is initialised with 1 as the second argument, and every other actor with 2.
        actors[0].init(this.game, 1, 4, 4);


        for (i = 1; i < actorCount; i++) {

            actors[i].init(this.game, 2, 4, 4);
        }//for

        return codeOk;
    }//init


    /**
     * 开始更新
     *
     * @return 错误编码
     */
    int updateAll() {

        int i = 0;
        int codeOk = 0;
        int codeError = -1;

        for (i = 0; i < activeCount; i++) {

            actors[i].step();
        }//for


        return codeOk;
    }//updateAll


    int stopActor(int iActor) {

        int codeOk = 0;
        int codeError = -1;

        actors[iActor].stop();

        return codeOk;
    }//stopActor


    int resetAll() {

        int codeOk = 0;
        int codeError = -1;
        int i = 0;

        for (i = 0; i < actorCount; i++) {

            actors[i].state.direction = -1;
            actors[i].state.nextDirection = 0;
        }

        return codeOk;

    }//resetAll

}//ActorSet
