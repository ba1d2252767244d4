/*
 * Runs every moving object in a scene through one class: fighters, enemies and bosses, their
 * bullets, helper and satellite objects, and falling pickups. Each is chosen by a numeric state
 * whose bits under mask 0xff000 name its group: 4096, 8192, 69632, 73728 or 131072. reset gives a
 * pooled slot a state and position. update then moves it, spawns children through spawnBullet and
 * recomputes its hit boxes, and render draws its sprite sequence or, once destroyed, its death
 * effect. resolveHit applies damage between two objects and marks them destroyed, which switches
 * render to the death effects and lets update drop one pickup. The sprite tables filled once by
 * load are shared by all objects, as are many static fields of GameScene and GameScreen, such as
 * weaponLevel, life, specialBar, the latches, the dash target and the best scores.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Enemy
{
    /**
     * Taken from the owning scene in the constructor; render uses its screenManager when boss
     * 69635 dies and the record check sends play back to screen 1.
     */
    private GameScreen screen;
    /**
     * Behaviour selector read by update, render and resolveHit. state & 0xff000 gives the group,
     * so 69635 (0x11003) falls in group 69632 (0x11000) and 73739 (0x1200B) in group 73728
     * (0x12000).
     */
    private int state;
    /**
     * Pool index given at construction. spawnBullet stores it as each child's targetIndex, so a
     * child can find its parent again in game.sprites.
     */
    private int slot;
    /**
     * Index of the current sprite sequence. It picks the parts drawn in render and the hit-box row
     * read at the end of update, so every value a state assigns must stay below seqCount.
     */
    private int frame;
    /**
     * Position in screen pixels on the 128-wide scale. Other objects read it through game.player
     * and game.sprites to aim, home and follow.
     */
    int posX;
    int posY;
    /**
     * Value 1 draws the sequence as stored and any other value draws its mirror image. Many movers
     * also use 1 and -1 as the two legs of their path.
     */
    private int direction;
    /**
     * Hit points. resolveHit subtracts from them and marks the object destroyed at 0 or below, and
     * the bosses change attack phase at fixed hp thresholds.
     */
    private int hp;
    /**
     * Set by reset and cleared at the end of update once the object leaves the bounds or has
     * finished.
     */
    boolean active;
    /**
     * Owning scene. It supplies the player object, the sprite pool, both image sets and
     * spawnSprite.
     */
    private GameScene game;
    /**
     * Per-tick step set by spawnBullet. Straight movers add or subtract it whole, and angled
     * movers multiply it by sin or cos and shift right by 10.
     */
    private int speed;
    /**
     * stateTimer and ageTicks both rise by one per update and are zeroed by reset. render also
     * advances game.player.stateTimer during the pickup flash, so for that object the two can
     * drift apart.
     */
    private int stateTimer;
    private int ageTicks;
    /**
     * Travel direction handed over by spawnBullet. Callers pass either multiples of 15 or
     * angleToPlayer.
     */
    private int angle;
    /**
     * Start step of the ring attacks, multiplied by 15. Only boss 69641 advances it, so the other
     * rings start from step 0.
     */
    private int attackIndex;
    /**
     * Set to 6 by reset and not changed in this class. Fans using baseAngle, +1 and +2 therefore
     * leave at 90, 105 and 120, and those using -1 and -2 at 90, 75 and 60.
     */
    private int baseAngle;
    private int phase;
    /**
     * Set when an effect or a lifetime ends. The bounds check at the end of update then clears
     * active.
     */
    private boolean finished;
    /**
     * Set by resolveHit when hp reaches 0 or below. render then draws the death effect instead of
     * the sprite, resolveHit skips further contacts, and the boss states stop acting.
     */
    boolean destroyed;
    /**
     * Timed flag that switches bosses and the 4096 group to their heavy attack. Each state raises
     * it on its own period and clears it after firing.
     */
    boolean attackReady;
    /**
     * Gates the 28-point damage the 4096 group takes in resolveHit. It is set after the first
     * contact, and advanceFrame(4) sets it as well.
     */
    boolean hitFlag;
    /**
     * Shared by several behaviours: a dash toward the shared dash target for bosses 69635 and
     * 69641, y tracking of the player for 69649, and the beam charge of the 4096 group in
     * clampAndFire.
     */
    boolean homing;
    /**
     * Has two roles. Bosses use it as the vertical bounce direction between y 32 and 128.
     * resolveHit sets it on destruction, and a rollShot method then drops one pickup and clears
     * it.
     */
    private boolean bounceDown;
    /**
     * Makes the split of boss 69635 into two falling pieces happen once per reset.
     */
    private boolean splitDone;
    /**
     * Launch terms for stepMotion, set in reset to 1000 times sin(70) and cos(70).
     */
    private int velX;
    private int velY;
    /**
     * Tick count inside stepMotion; it is the time variable of the arc.
     */
    private int elapsed;
    /**
     * Added to velX in stepMotion; reset sets it to 0.
     */
    private int accel;
    /**
     * Frame of the current death or stage effect. advanceFrame steps it, and render multiplies it
     * by the strip width to find the source x.
     */
    private int animFrame;
    /**
     * Frame of the 43-pixel pickup flash strip; advanceFrame(2) holds it at 1 after the first
     * step.
     */
    private int flashFrame;
    /**
     * Stage counter for the boss death effect in drawStage. advanceFrame(3) raises it once every 5
     * calls.
     */
    private int effectStage;
    /**
     * Banner counters used on game.player. render counts each one up to 200 and then hides its
     * banner.
     */
    private int bonusTimer;
    private int warnTimer;
    private int flashTimer;
    private int baseY;
    /**
     * Banner flags on game.player, set by resolveHit for pickups 131073, 131076 and 131074.
     */
    private boolean showBonus;
    private boolean showWarn;
    private boolean showFlash;
    /**
     * Slot of the object that spawned this one, or -1 after reset. States 73731 and 8199 index
     * game.sprites with it, so they rely on spawnBullet having set it.
     */
    private int targetIndex;
    /**
     * Launch point as passed to spawnBullet, before the y scaling; stepMotion measures its arc
     * from here.
     */
    private int originX;
    private int originY;
    /**
     * Secondary hit box in screen pixels, recomputed at the end of every update from the aux
     * tables for the current frame.
     */
    int auxDrawX;
    int auxDrawY;
    int auxWidth;
    int auxHeight;
    /**
     * Primary hit box, computed the same way from the main tables.
     */
    int mainDrawX;
    int mainDrawY;
    int mainWidth;
    int mainHeight;
    /**
     * After update, each flag is true only when the current frame has a box of positive width.
     */
    boolean hasAux;
    boolean hasMain;
    /**
     * Number of clips per image region. regionOffsets holds their running sums, so a region's
     * local clip number can be turned into an index into the flat clip arrays.
     */
    private static byte[] regionLengths;
    private static short[] regionOffsets;
    private static int clipCount;
    /**
     * Source rectangle of each clip within its image, stored as unsigned bytes and masked with
     * 0xff wherever it is read.
     */
    private static byte[] regionX;
    private static byte[] regionY;
    private static byte[] regionW;
    private static byte[] regionH;
    private static int seqCount;
    /**
     * Part count of each sequence. seqStart holds the running sums, which point into the entry
     * arrays.
     */
    private static byte[] seqFrameCount;
    private static byte[] seqAux1;
    private static byte[] seqAux2;
    private static short[] seqStart;
    /**
     * Per-sequence hit-box tables, with signed offsets and unsigned sizes.
     */
    private static byte[] auxOffsetX;
    private static byte[] auxOffsetY;
    private static byte[] auxWidths;
    private static byte[] auxHeights;
    private static byte[] mainOffsetX;
    private static byte[] mainOffsetY;
    private static byte[] mainWidths;
    private static byte[] mainHeights;
    private static int entryCount;
    /**
     * One row per drawn part: the image region, the clip within it, signed x and y offsets from
     * the position, and the drawRegion transform.
     */
    private static byte[] entryRegion;
    private static byte[] entryIndex;
    private static byte[] entryDx;
    private static byte[] entryDy;
    private static byte[] entryFlip;

    /**
     * Binds the object to its scene and pool slot and leaves it inactive until reset starts it.
     */
    public Enemy(GameScene owner, int index)
    {
        slot = index;
        game = owner;
        active = false;
        screen = game.screen;
    }

    /**
     * Starts or restarts a pooled object with a state, position, facing, hit points and first
     * frame, and clears its per-life counters and flags. animFrame and effectStage are not cleared
     * here; drawStage and advanceFrame rewind them when their effects end.
     */
    final void reset(int newState, int x, int y, int facing, int life, int firstFrame)
    {
        active = true;
        state = newState;
        posX = x;
        // y<<7 followed by /240 computes y*128/240 in integer arithmetic, so 150 becomes 80 and
        // 100 becomes 53. This undoes the scaling done in spawnBullet.
        posY = y << 7;
        posY /= 240;
        // baseY keeps the scaled spawn height. State 69634 re-centres on it every tick before
        // adding jitter.
        baseY = posY;
        stateTimer = 0;
        frame = firstFrame;
        direction = facing;
        hp = life;
        ageTicks = 0;
        finished = false;
        targetIndex = -1;
        destroyed = false;
        bounceDown = false;
        homing = false;
        attackReady = false;
        hitFlag = false;
        attackIndex = 0;
        baseAngle = 6;
        phase = 0;
        showBonus = false;
        showWarn = false;
        showFlash = false;
        splitDone = false;
        elapsed = 0;
        accel = 0;
        velX = 1000 * GameCanvas.sin(70);
        velY = 1000 * GameCanvas.cos(70);
    }

    /**
     * Computes the angle from this object to game.player with atan2 of the y difference and then
     * the x difference, and normalises it through GameCanvas. Aimed bullets use it as their
     * direction; other spawns pass it on, but their state code does not read it.
     */
    private int angleToPlayer()
    {
        return GameCanvas.normalizeAngle(GameCanvas.atan2(game.player.posY - posY, game.player.posX - posX));
    }

    /**
     * Moves along an arc from originX and originY. x falls linearly with elapsed. y is originY
     * minus velY*t/100000 - t^2 + 4t, and then the whole y is shifted right by 2. For example,
     * leaving the velY term aside, t = 2 gives an arc of -4 + 8 = 4, so origin y 80 becomes (80 -
     * 4) >> 2 = 19.
     */
    private void stepMotion()
    {
        elapsed++;
        posX = originX - (velX + accel) * elapsed / 100000;
        // lift/100000 is 4 per tick, so the falling t^2 term overtakes it after t = 4.
        int lift = elapsed * 400000;
        posY = originY - (velY * elapsed - 100000 * elapsed * elapsed + lift) / 100000;
        posY >>= 2;
    }

    /**
     * Draws a live object as its sprite sequence, followed by the shared pickup flash and banners
     * owned by game.player. A destroyed object instead draws the death effect for its group. When
     * a boss's staged effect finishes, render saves the scores and moves to the next screen.
     */
    final void render(Graphics graphics, int viewX, int viewY)
    {
        if(!destroyed)
        {
            // Direction 1 draws each part as stored; any other direction draws the mirror image.
            if(direction == 1)
            {
                // The parts of a sequence occupy entries seqStart[frame] to seqStart[frame] +
                // seqFrameCount[frame] - 1. Each part names an image region and a clip inside it.
                int entry = seqStart[frame];
                for(int part = 0; part < seqFrameCount[frame]; part++)
                {
                    byte region = entryRegion[entry];
                    // regionOffsets turns the region's local clip number into a flat clip index.
                    // With offsets 0, 3 and 8, region 2 clip 1 is clip 9.
                    int clip = regionOffsets[region] + (entryIndex[entry] & 0xff);
                    // An exception from the draw is swallowed, so a bad clip or missing image
                    // drops only that part and the remaining parts still draw.
                    try
                    {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so position plus offset gives
                        // the part's top-left corner.
                        GameCanvas.canvasGraphics.drawRegion(game.panelSprites.getImage(region), regionX[clip] & 0xff, regionY[clip] & 0xff, regionW[clip] & 0xff, regionH[clip] & 0xff, entryFlip[entry],
                                posX + entryDx[entry], posY + entryDy[entry], 20);
                    } catch(Exception ex)
                    {
                    }
                    entry++;
                }
            } else
            {
                int entry = seqStart[frame];
                for(int part = 0; part < seqFrameCount[frame]; part++)
                {
                    // Mirrored parts are placed at posX - dx - width + 1, so a part with dx 0 and
                    // width 10 spans posX - 9 to posX.
                    byte region = entryRegion[entry];
                    int clip = regionOffsets[region] + (entryIndex[entry] & 0xff);
                    try
                    {
                        // mirrored: the packed constant maps each transform to its horizontally flipped one
                        GameCanvas.canvasGraphics.drawRegion(game.panelSprites.getImage(region), regionX[clip] & 0xff, regionY[clip] & 0xff, regionW[clip] & 0xff, regionH[clip] & 0xff,
                                1732579378 >> (entryFlip[entry] << 2) & 0xf, posX - entryDx[entry] - (0xff & regionW[clip]) + 1, posY + entryDy[entry], 20);
                    } catch(Exception ex)
                    {
                    }
                    entry++;
                }
            }
            // These overlay blocks run for every live object that renders, so the flash and banner
            // counters advance once per live object drawn, not once per screen frame. game.player
            // is itself an Enemy, which is why its private counters can be reached here.
            if(GameScene.pickupFlash)
            {
                // The pickup flash uses a 43x35 strip and lasts until the player's stateTimer
                // reaches a multiple of 10. This is at most 10 frames.
                GameCanvas.drawRegion(game.uiSprites.getImage(5), game.player.posX, game.player.posY - 20, flashFrame * 43, 0, 43, 35);
                advanceFrame(2);
                game.player.stateTimer++;
                if(game.player.stateTimer % 10 == 0)
                {
                    GameScene.pickupFlash = false;
                    flashFrame = 0;
                }
            }
            // Each banner is drawn at (64, 80) with anchor 17, which is HCENTER | TOP, and is
            // hidden when its counter reaches 200.
            if(game.player.showBonus)
            {
                graphics.drawImage(game.uiSprites.getImage(20), 64, 80, 17);
                game.player.bonusTimer++;
                if(game.player.bonusTimer == 200)
                {
                    game.player.showBonus = false;
                    game.player.bonusTimer = 0;
                }
            }
            if(game.player.showWarn)
            {
                graphics.drawImage(game.uiSprites.getImage(19), 64, 80, 17);
                game.player.warnTimer++;
                if(game.player.warnTimer == 200)
                {
                    game.player.showWarn = false;
                    game.player.warnTimer = 0;
                }
            }
            if(game.player.showFlash)
            {
                graphics.drawImage(game.uiSprites.getImage(21), 64, 80, 17);
                game.player.flashTimer++;
                if(game.player.flashTimer == 200)
                {
                    game.player.showFlash = false;
                    game.player.flashTimer = 0;
                    return;
                }
            }
        } else
        {
            // The group of the state picks the death effect. 4096 objects play a 37x31 explosion,
            // 8192 objects a 21x21 burst, and 69632 objects either an explosion or, for bosses,
            // the staged effect. 73728 and 131072 objects end at once.
            switch(state & 0xff000)
            {
            case 4096:
                // advanceFrame(4) runs this strip for 6 calls. It then clears destroyed and ends
                // the object only if GameScene.life is 0 or less.
                GameCanvas.drawRegion(game.uiSprites.getImage(7), posX - 10, posY - 10, animFrame * 37, 0, 37, 31);
                advanceFrame(4);
                return;

            case 8192:
                switch(state)
                {
                case 8200:
                    // A destroyed satellite clears satelliteLatch. That also ends its partner on
                    // the partner's next update and lets pickup 131074 summon satellites again.
                    GameScene.satelliteLatch = 0;
                    if(GameScene.satelliteLatch == 0)
                    {
                        finished = true;
                    } else
                    {
                        GameCanvas.drawRegion(game.uiSprites.getImage(6), posX - 10, posY - 10, animFrame * 21, 0, 21, 21);
                        advanceFrame(1);
                    }
                    return;

                case 8204:
                    GameScene.satelliteLatch = 0;
                    if(GameScene.satelliteLatch == 0)
                    {
                        finished = true;
                    } else
                    {
                        GameCanvas.drawRegion(game.uiSprites.getImage(6), posX - 10, posY - 10, animFrame * 21, 0, 21, 21);
                        advanceFrame(1);
                    }
                    return;

                default:
                    // Other 8192 objects play the 21x21 burst, and advanceFrame(1) ends them after
                    // 4 frames.
                    GameCanvas.drawRegion(game.uiSprites.getImage(6), posX - 10, posY - 10, animFrame * 21, 0, 21, 21);
                    advanceFrame(1);
                    return;
                }

            case 69632:
                switch(state)
                {
                // Boss 69635. Once drawStage finishes, record 132 slot 1 picks the path. A nonzero
                // value saves the stage score and stage 0 best, then requests screen 22. A zero
                // value asks the screen manager for screen 1 instead.
                case 69635:
                    drawStage();
                    if(finished)
                    {
                        if(GameCanvas.readRecord(132, 1) != 0)
                        {
                            saveScore();
                            saveBest(0);
                            GameScreen.requestScreen(22);
                            return;
                        }
                        screen.screenManager.request(1, false, false);
                    }
                    return;

                // Bosses 69640, 69641 and 69642 save only when record 132 slot 1 is nonzero but
                // change screen either way. 69642 goes to screen 37 and the other two to screen
                // 22.
                case 69640:
                    drawStage();
                    if(finished)
                    {
                        if(GameCanvas.readRecord(132, 1) != 0)
                        {
                            saveScore();
                            saveBest(1);
                        }
                        GameScreen.requestScreen(22);
                    }
                    return;

                case 69641:
                    drawStage();
                    if(finished)
                    {
                        if(GameCanvas.readRecord(132, 1) != 0)
                        {
                            saveScore();
                            saveBest(2);
                        }
                        GameScreen.requestScreen(22);
                    }
                    return;

                case 69642:
                    drawStage();
                    if(finished)
                    {
                        if(GameCanvas.readRecord(132, 1) != 0)
                        {
                            saveScore();
                            saveBest(3);
                        }
                        GameScreen.requestScreen(37);
                    }
                    return;

                default:
                    // Non-boss 69632 enemies use the 37x31 explosion with advanceFrame(0), which
                    // ends them after 6 frames and can add 5 to specialBar.
                    GameCanvas.drawRegion(game.uiSprites.getImage(7), posX - 10, posY - 10, animFrame * 37, 0, 37, 31);
                    advanceFrame(0);
                    return;
                }

            case 73728:
                finished = true;
                return;

            case 131072:
                finished = true;
                return;

            default:
                break;
            }
        }
    }

    /**
     * Advances the object by one tick. It bumps both age counters, runs the state's movement and
     * firing, and recomputes the hit boxes from the new frame. It then deactivates the object when
     * it has finished or has left the bounds.
     */
    final void update()
    {
        if(active)
        {
            ageTicks++;
            stateTimer++;
            switch(state)
            {
            default:
                break;

            // The 4096 group clamps itself to the screen and fires; 4096 uses a 15-pixel margin
            // and 4097 and 4098 use 18.
            case 4096:
                clampAndFire(15);
                break;

            case 4097:
                clampAndFire(18);
                break;

            case 4098:
                clampAndFire(18);
                break;

            // Drifts left 3 per tick and eases one pixel per tick toward y 80. After its first 10
            // ticks it aims a 73728 shot at the player every 50 ticks. Frames climb to 41 and then
            // alternate between 40 and 41.
            case 69632:
                posX -= 3;
                if(frame < 41)
                {
                    frame++;
                } else
                {
                    frame = 40;
                }
                if(posY < 80)
                {
                    posY++;
                } else
                if(posY > 80)
                {
                    posY--;
                }
                if(stateTimer >= 10 && ageTicks % 50 == 0)
                {
                    spawnBullet(73728, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                }
                // The drop roll is called every tick but does nothing until resolveHit has set
                // bounceDown on this object's death.
                rollShot80(131072, 131074, 80);
                break;

            // Like 69632, but it descends 2 per tick, alternates frames 48 and 49, and uses the 70
            // roll.
            case 69633:
                posX -= 3;
                posY += 2;
                if(frame < 49)
                {
                    frame++;
                } else
                {
                    frame = 48;
                }
                if(stateTimer >= 10 && ageTicks % 50 == 0)
                {
                    spawnBullet(73728, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                }
                rollShot70(131072, 131073, 70);
                break;

            case 69634:
            {
                if(frame < 52)
                {
                    if(stateTimer % 3 == 0)
                    {
                        frame++;
                    } else
                    {
                        frame = 50;
                    }
                }
                posX -= 3;
                if(posY != baseY)
                    posY = baseY;
                posY += GameCanvas.random(-3, 3);
                if(ageTicks % 50 == 0)
                    spawnBullet(73728, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                rollShot70(131072, 131073, 70);
                break;
            }

            // Boss 69635. Once destroyed it does nothing here, because render then runs its staged
            // death effect.
            case 69635:
                if(destroyed)
                    break;
                // Above 7500 hp it cycles frames 0 to 2. At 7500 or below it holds frame 3 and, a
                // single time, spawns a 73738 and a 73739 piece 10 pixels to either side, which
                // then fall 10 per tick.
                if(hp > 7500)
                {
                    if(frame < 2)
                        frame++;
                    else
                        frame = 0;
                } else
                if(hp > 0 && hp <= 7500)
                {
                    frame = 3;
                    if(!splitDone)
                    {
                        spawnBullet(73738, posX + 10, posY, 1, 100, 4, 6, baseAngle * 15);
                        spawnBullet(73739, posX - 10, posY, 1, 100, 5, 6, baseAngle * 15);
                        splitDone = true;
                    }
                }
                // A raised attackReady fires one 73731 shell, which flies left until it is 50
                // pixels to the boss's left and then bursts into a ring. The fan volleys fire only
                // on ticks when neither the shell nor a dash is due.
                if(attackReady)
                {
                    spawnBullet(73731, posX - 20, posY, 1, 100, 37, 5, angleToPlayer());
                    attackReady = false;
                } else
                if(!homing)
                {
                    // Every 40 ticks three 73728 shots leave from y offsets 0, -20 and +20 along
                    // the fan angles. Every 30 ticks three aimed shots leave from the same points.
                    // On tick 120 both volleys fire.
                    if(ageTicks % 40 == 0)
                    {
                        spawnBullet(73728, posX, posY, -1, 100, 33, 6, baseAngle * 15);
                        spawnBullet(73728, posX, posY - 20, -1, 100, 33, 6, (baseAngle + 1) * 15);
                        spawnBullet(73728, posX, posY + 20, -1, 100, 33, 6, (baseAngle + 2) * 15);
                    }
                    if(ageTicks % 30 == 0)
                    {
                        spawnBullet(73728, posX, posY, -1, 100, 32, 6, angleToPlayer());
                        spawnBullet(73728, posX, posY - 20, -1, 100, 32, 6, angleToPlayer());
                        spawnBullet(73728, posX, posY + 20, -1, 100, 32, 6, angleToPlayer());
                    }
                }
                // Without a dash it slides toward x 96 in steps of 3 and bounces between y 32 and
                // 128. An x that differs from 96 by something other than a multiple of 3 swings
                // around it by 3.
                if(!homing)
                {
                    if(posX > 96)
                        posX -= 3;
                    else
                    if(posX < 96)
                        posX += 3;
                    if(!bounceDown)
                    {
                        if(posY < 128)
                            posY += 3;
                        else
                            bounceDown = true;
                    } else
                    if(posY > 32)
                        posY -= 3;
                    else
                        bounceDown = false;
                } else
                {
                    // During a dash it charges left 10 per tick until it is at or left of the
                    // target x. It steps y by 5 toward the target y, which can overshoot by up to
                    // 4 and then swing around it.
                    if(posX > GameScreen.dashTargetX)
                        posX -= 10;
                    else
                        homing = false;
                    if(posY > GameScreen.dashTargetY)
                        posY -= 5;
                    else
                    if(posY < GameScreen.dashTargetY)
                        posY += 5;
                }
                // Every 100 ticks this snapshots the player into the shared dash target,
                // GameScreen.dashTargetX and dashTargetY. Any other boss that homes shares these
                // values.
                if(ageTicks % 100 == 0)
                {
                    homing = true;
                    GameScreen.dashTargetX = game.player.posX;
                    GameScreen.dashTargetY = game.player.posY;
                }
                // Raised on multiples of 200 and consumed on the next tick by the 73731 shell.
                if(stateTimer % 200 == 0)
                    attackReady = true;
                break;

            // Direction 1 flies down-left, 4 left and 3 down per tick, until x is 32 or less.
            // Direction -1 then flies down-right. Frames loop 57 to 59 on the first leg and 60 to
            // 62 on the second, stepping every third tick.
            case 69636:
                switch(direction)
                {

                case -1:
                    if(frame < 62)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 60;
                    }
                    posX += 4;
                    posY += 3;
                    break;

                case 1:
                    if(frame < 59)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 57;
                    }
                    if(posX > 32)
                    {
                        posX -= 4;
                        posY += 3;
                    } else
                    {
                        direction = -1;
                    }
                    break;
                }
                if(ageTicks % 50 == 0)
                    spawnBullet(73728, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                rollShotDown(131072, 131076, 67);
                break;

            // Like 69636, but its first leg moves only left and it fires no aimed shots.
            case 69637:
                switch(direction)
                {

                case -1:
                    if(frame < 62)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 60;
                    }
                    posX += 4;
                    posY += 3;
                    break;

                case 1:
                    if(frame < 59)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 57;
                    }
                    if(posX > 32)
                        posX -= 4;
                    else
                        direction = -1;
                    break;
                }
                rollShotDown(131072, 131076, 67);
                break;

            // Like 69636, but it turns at x 64 and uses frames 63 to 65 and then 66 to 68.
            case 69638:
                switch(direction)
                {

                case -1:
                    if(frame < 68)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 66;
                    }
                    posX += 4;
                    posY += 3;
                    break;

                case 1:
                    if(frame < 65)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 63;
                    }
                    if(posX > 64)
                    {
                        posX -= 4;
                        posY += 3;
                    } else
                    {
                        direction = -1;
                    }
                    break;
                }
                if(ageTicks % 50 == 0)
                    spawnBullet(73728, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                rollShotDown(131072, 131076, 67);
                break;

            // Moves left 3 per tick with frames 63 to 65. It fires nothing; the only spawn is the
            // drop roll.
            case 69639:
                if(frame < 65)
                {
                    if(stateTimer % 3 == 0)
                        frame++;
                } else
                {
                    frame = 63;
                }
                posX -= 3;
                rollShot70(131072, 131073, 70);
                break;

            // Boss 69640 cycles frames 6 to 8 in normal fire and shows frames 9 and 10 while its
            // ring is due.
            case 69640:
                if(destroyed)
                    break;
                if(!attackReady)
                {
                    if(frame < 8)
                        frame++;
                    else
                        frame = 6;
                } else
                {
                    frame = 9;
                    if(frame < 10)
                        frame++;
                }
                // attackReady is raised on multiples of 150 ticks and silences the other volleys
                // until the next multiple of 5. For example, it is raised on tick 150 and fires on
                // tick 155. The ring is twenty 73732 bullets at 0 to 285 in steps of 15, with
                // speeds alternating 8 and 6.
                if(attackReady)
                {
                    if(ageTicks % 5 == 0)
                    {
                        for(int i = 0; i < 20; i++)
                        {
                            if((attackIndex + i) * 15 <= 360)
                            {
                                spawnBullet(73732, posX - 10, posY, 1, 100, 35, i % 2 == 0 ? 8 : 6, (attackIndex + i) * 15);
                                attackReady = false;
                            }
                        }

                    }
                } else
                {
                    // Aimed 73733 shots fire on multiples of 18, 19 and 20, so a tick such as 180,
                    // which is a multiple of 18 and of 20, fires two at once.
                    if(ageTicks % 18 == 0)
                    {
                        spawnBullet(73733, posX - 10, posY, 1, 100, 31, 5, angleToPlayer());
                    }
                    if(ageTicks % 19 == 0)
                    {
                        spawnBullet(73733, posX - 10, posY, 1, 100, 31, 5, angleToPlayer());
                    }
                    if(ageTicks % 20 == 0)
                    {
                        spawnBullet(73733, posX - 10, posY, 1, 100, 31, 5, angleToPlayer());
                    }
                    if(ageTicks % 60 == 0)
                    {
                        spawnBullet(73734, posX - 10, posY, 1, 100, 38, 5, angleToPlayer());
                    }
                    if(ageTicks % 30 == 0)
                    {
                        spawnBullet(73735, posX - 10, posY, -1, 100, 34, 6, baseAngle * 15);
                        spawnBullet(73735, posX - 10, posY, -1, 100, 34, 6, (baseAngle + 1) * 15);
                        spawnBullet(73735, posX - 10, posY, -1, 100, 34, 6, (baseAngle + 2) * 15);
                    }
                }
                if(attackIndex * 15 >= 360)
                {
                    attackIndex = 0;
                    attackReady = false;
                }
                if(stateTimer % 150 == 0)
                    attackReady = true;
                // It only slides left to x 96, never back, and bounces between y 32 and 128 in
                // steps of 3.
                if(posX > 96)
                    posX -= 3;
                if(!bounceDown)
                {
                    if(posY < 128)
                        posY += 3;
                    else
                        bounceDown = true;
                    break;
                }
                if(posY > 32)
                    posY -= 3;
                else
                    bounceDown = false;
                break;

            case 69641:
                if(destroyed)
                    break;
                // Above 8000 hp it alternates between two phases. One is a dash toward the shared
                // dash target, which is taken every 100 ticks. In the other it fires a 73734 every
                // 15 ticks while sliding to x 96 and bouncing.
                if(hp > 8000)
                {
                    if(homing)
                    {
                        if(posX > GameScreen.dashTargetX)
                            posX -= 10;
                        else
                            homing = false;
                        if(posY > GameScreen.dashTargetY)
                            posY -= 5;
                        else
                        if(posY < GameScreen.dashTargetY)
                            posY += 5;
                        if(posX <= GameScreen.dashTargetX && posY >= GameScreen.dashTargetY)
                        {
                            if(frame < 13)
                                frame++;
                        } else
                        if(posX >= GameScreen.dashTargetX && posY <= GameScreen.dashTargetY)
                        {
                            if(frame < 13)
                                frame++;
                        }
                    } else
                    {
                        if(ageTicks % 15 == 0)
                        {
                            spawnBullet(73734, posX - 20, posY - 10, 1, 100, 36, 8, angleToPlayer());
                        }
                        frame = 11;
                        if(posX > 96)
                            posX -= 3;
                        else
                        if(posX < 96)
                            posX += 3;
                        if(!bounceDown)
                        {
                            if(posY < 128)
                                posY += 3;
                            else
                                bounceDown = true;
                        } else
                        if(posY > 32)
                            posY -= 3;
                        else
                            bounceDown = false;
                    }
                    if(ageTicks % 100 == 0)
                    {
                        homing = true;
                        GameScreen.dashTargetX = game.player.posX;
                        GameScreen.dashTargetY = game.player.posY;
                    }
                    break;
                }
                // At 8000 hp or below it keeps sliding and bouncing and switches between timed
                // volleys and a rotating sweep.
                if(posX > 96)
                    posX -= 3;
                else
                if(posX < 96)
                    posX += 3;
                if(!bounceDown)
                {
                    if(posY < 128)
                        posY += 3;
                    else
                        bounceDown = true;
                } else
                if(posY > 32)
                    posY -= 3;
                else
                    bounceDown = false;
                if(!attackReady)
                {
                    if(frame < 15)
                    {
                        if(stateTimer % 5 == 0)
                            frame++;
                    } else
                    {
                        frame = 14;
                    }
                    if(ageTicks % 15 == 0)
                    {
                        spawnBullet(73734, posX - 20, posY - 10, 1, 100, 38, 8, angleToPlayer());
                    }
                    if(ageTicks % 20 == 0)
                    {
                        spawnBullet(73735, posX, posY - 20, -1, 100, 37, 6, baseAngle * 15);
                        spawnBullet(73735, posX, posY - 20, -1, 100, 37, 6, (baseAngle + 1) * 15);
                        spawnBullet(73735, posX, posY - 20, -1, 100, 37, 6, (baseAngle + 2) * 15);
                    }
                } else
                {
                    // The sweep fires a 73735 and a 73736 at attackIndex*15 every 5 ticks. It
                    // stops once attackIndex reaches 24, that is after 24 pairs over 120 ticks.
                    // The 100-tick trigger below can raise attackReady again while a sweep is
                    // still running.
                    if(ageTicks % 5 == 0)
                    {
                        spawnBullet(73735, posX - 15, posY - 20, 1, 100, 33, 6, attackIndex * 15);
                        spawnBullet(73736, posX - 15, posY - 20, 1, 100, 33, 6, attackIndex * 15);
                        attackIndex++;
                    }
                    if(attackIndex * 15 == 360)
                    {
                        attackIndex = 0;
                        attackReady = false;
                    }
                }
                // Every 100 ticks a sweep is armed and frame 16 is shown.
                if(ageTicks % 100 == 0)
                {
                    attackReady = true;
                    frame = 16;
                }
                break;

            case 69642:
                if(destroyed)
                    break;
                // Above 10000 hp it shows frames 17 and 19, fires an aimed 73734 every 20 ticks,
                // and every 60 ticks fires an 8-bullet spread at 0 to 105 in steps of 15. While
                // attackReady is set, the next multiple of 60 instead fires twenty 73729 bullets
                // at 0 to 285 and shows frame 18.
                if(hp > 10000)
                {
                    if(!attackReady)
                    {
                        if(ageTicks % 20 == 0)
                            frame = 19;
                        else
                            frame = 17;
                        if(ageTicks % 20 == 0)
                        {
                            spawnBullet(73734, posX - 20, posY, 1, 100, 39, 8, angleToPlayer());
                        }
                        if(ageTicks % 60 == 0)
                        {
                            // i*15 is at most 105 here, so all 8 bullets fire.
                            for(int i = 0; i < 8; i++)
                                if(i * 15 <= 360)
                                {
                                    spawnBullet(73735, posX, posY - 20, -1, 100, 33, i % 2 == 0 ? 8 : 6, i * 15);
                                }

                        }
                    } else
                    if(ageTicks % 60 == 0)
                    {
                        for(int i = 0; i < 20; i++)
                            if((attackIndex + i) * 15 <= 360)
                            {
                                spawnBullet(73729, posX, posY, 1, 100, 34, 6, (attackIndex + i) * 15);
                                attackReady = false;
                            }

                        if(frame != 18)
                            frame = 18;
                    }
                } else
                if(hp > 0 && hp <= 10000)
                {
                    if(ageTicks % 20 == 0)
                        frame = 20;
                    else
                        frame = 21;
                    if(ageTicks % 20 == 0)
                    {
                        spawnBullet(73735, posX - 35, posY - 5, -1, 100, 32, 6, baseAngle * 15);
                        spawnBullet(73735, posX - 35, posY - 5, -1, 100, 32, 6, (baseAngle - 1) * 15);
                        spawnBullet(73735, posX - 35, posY - 5, -1, 100, 32, 6, (baseAngle - 2) * 15);
                    }
                    if(ageTicks % 21 == 0)
                    {
                        spawnBullet(73735, posX - 35, posY - 5, -1, 100, 32, 6, baseAngle * 15);
                        spawnBullet(73735, posX - 35, posY - 5, -1, 100, 32, 6, (baseAngle - 1) * 15);
                        spawnBullet(73735, posX - 35, posY - 5, -1, 100, 32, 6, (baseAngle - 2) * 15);
                    }
                    if(ageTicks % 60 == 0)
                    {
                        for(int i = 0; i < 20; i++)
                        {
                            if(i < 10)
                            {
                                spawnBullet(73736, posX + 20, posY, 1, 100, 33, 6, (attackIndex + i) * 15);
                                spawnBullet(73735, posX - 20, posY, 1, 100, 33, 6, (attackIndex + i) * 15);
                            }
                        }

                    }
                    if(attackReady)
                    {
                        spawnBullet(73731, posX - 20, posY, 1, 100, 37, 5, angleToPlayer());
                        attackReady = false;
                    }
                }
                // attackReady rises on multiples of 150 ticks in both phases.
                if((ageTicks % 150) == 0)
                    attackReady = true;
                // It first moves left to x 96 and only then starts bouncing, because the bounce
                // sits in the else branch.
                if(posX > 96)
                    posX -= 3;
                else
                if(!bounceDown)
                {
                    if(posY < 128)
                        posY += 3;
                    else
                        bounceDown = true;
                } else
                if(posY > 32)
                    posY -= 3;
                else
                    bounceDown = false;
                break;

            // Like 69636 but flying upward: 4 left and 3 up until x 64, then 4 right and 3 up.
            // Aimed shots start only once stateTimer reaches 20.
            case 69643:
                switch(direction)
                {

                case -1:
                    if(frame < 62)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 60;
                    }
                    posX += 4;
                    posY -= 3;
                    break;

                case 1:
                    if(frame < 59)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 57;
                    }
                    if(posX > 64)
                    {
                        posX -= 4;
                        posY -= 3;
                    } else
                    {
                        direction = -1;
                    }
                    break;
                }
                if(stateTimer >= 20 && ageTicks % 50 == 0)
                {
                    spawnBullet(73728, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                }
                rollShot67(131072, 131075, 67);
                break;

            // Like 69643 with frames 63 to 65 and then 66 to 68. It fires from its first multiple
            // of 50.
            case 69644:
                switch(direction)
                {

                case -1:
                    if(frame < 68)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 66;
                    }
                    posX += 4;
                    posY -= 3;
                    break;

                case 1:
                    if(frame < 65)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 63;
                    }
                    if(posX > 64)
                    {
                        posX -= 4;
                        posY -= 3;
                    } else
                    {
                        direction = -1;
                    }
                    break;
                }
                rollShot67(131072, 131075, 67);
                if(ageTicks % 50 == 0)
                {
                    spawnBullet(73728, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                }
                break;

            // Moves left 3 per tick. Direction 1 carries it down to y 80, then direction -1
            // carries it up to y 10, where it stays. Frames alternate 46 and 47.
            case 69645:
                if(frame < 47)
                    frame++;
                else
                    frame = 46;
                posX -= 3;
                switch(direction)
                {

                default:
                    break;

                case -1:
                    if(posY > 10)
                        posY -= 3;
                    break;

                case 1:
                    if(posY < 80)
                        posY += 3;
                    else
                        direction = -1;
                    break;
                }
                rollShot70(131072, 131073, 70);
                if(ageTicks % 50 == 0)
                {
                    spawnBullet(73728, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                }
                break;

            // Like 69645 in reverse vertically: up to y 80, then down to y 160. Uses the 80 roll.
            case 69646:
                if(frame < 47)
                    frame++;
                else
                    frame = 46;
                posX -= 3;
                switch(direction)
                {

                default:
                    break;

                case -1:
                    if(posY < 160)
                        posY += 3;
                    break;

                case 1:
                    if(posY > 80)
                        posY -= 3;
                    else
                        direction = -1;
                    break;
                }
                rollShot80(131072, 131074, 80);
                if(ageTicks % 50 == 0)
                {
                    spawnBullet(73728, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                }
                break;

            // Like 69645 with frames 42 to 44. It fires no aimed shots.
            case 69647:
                if(frame < 44)
                    frame++;
                else
                    frame = 42;
                posX -= 3;
                switch(direction)
                {

                default:
                    break;

                case -1:
                    if(posY > 10)
                        posY -= 3;
                    break;

                case 1:
                    if(posY < 80)
                        posY += 3;
                    else
                        direction = -1;
                    break;
                }
                rollShot80(131072, 131074, 80);
                break;

            // Like 69646 with frames 42 to 44, no aimed shots and the rollShotDown drop.
            case 69648:
                if(frame < 44)
                    frame++;
                else
                    frame = 42;
                posX -= 3;
                switch(direction)
                {

                default:
                    break;

                case -1:
                    if(posY < 160)
                        posY += 3;
                    break;

                case 1:
                    if(posY > 80)
                        posY -= 3;
                    else
                        direction = -1;
                    break;
                }
                rollShotDown(131072, 131076, 67);
                break;

            case 69649:
                if(frame < 54)
                {
                    if(stateTimer % 3 == 0)
                        frame++;
                } else
                {
                    frame = 53;
                }
                // Once stateTimer reaches 10, it fires a 73737 on multiples of 50. The block below
                // fires another on the same ticks, so each multiple of 50 from tick 50 on sends
                // two shots.
                if(stateTimer >= 10)
                {
                    if(ageTicks % 50 == 0)
                        spawnBullet(73737, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                }
                // homing, set every 50 ticks, lets this enemy track the player's y in steps of 3
                // until they match exactly. A difference not divisible by 3 keeps it oscillating.
                if(homing)
                {
                    if(posY < game.player.posY)
                        posY += 3;
                    else
                    if(posY > game.player.posY)
                    {
                        posY -= 3;
                    } else
                    {
                        homing = false;
                    }
                } else
                {
                    // When not tracking, it slides left to x 64 and down toward y 64 in steps of
                    // 3.
                    if(posX > 64)
                        posX -= 3;
                    if(posY < 64)
                        posY += 3;
                }
                if(ageTicks % 50 == 0)
                    homing = true;
                if(ageTicks % 50 == 0)
                {
                    spawnBullet(73737, posX - 5, posY + 10, 1, 100, 31, 5, angleToPlayer());
                }
                // Both roll outcomes are 131072 here; the roll only changes the first frame
                // between 22 and 26.
                rollShot70(131072, 131072, 70);
                break;

            // Moves left 3 per tick with frames 55 and 56. This case spawns nothing, not even a
            // drop.
            case 69650:
                if(frame < 56)
                {
                    if(stateTimer % 3 == 0)
                        frame++;
                } else
                {
                    frame = 55;
                }
                posX -= 3;
                break;

            // Like 69633 but climbing 2 per tick.
            case 69651:
                posX -= 3;
                posY -= 2;
                if(frame < 49)
                {
                    frame++;
                } else
                {
                    frame = 48;
                }
                if(stateTimer >= 10 && ageTicks % 50 == 0)
                {
                    spawnBullet(73728, posX - 5, posY + 10, 1, 100, 30, 5, angleToPlayer());
                }
                rollShot70(131072, 131073, 70);
                break;

            // Like 69637 but flying upward: leg -1 moves right 4 and up 3. It fires no aimed
            // shots.
            case 69652:
                switch(direction)
                {

                case -1:
                    if(frame < 62)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 60;
                    }
                    posX += 4;
                    posY -= 3;
                    break;

                case 1:
                    if(frame < 59)
                    {
                        if(stateTimer % 3 == 0)
                            frame++;
                    } else
                    {
                        frame = 57;
                    }
                    if(posX > 32)
                        posX -= 4;
                    else
                        direction = -1;
                    break;
                }
                rollShotDown(131072, 131076, 67);
                break;

            // Moves left by speed and drifts vertically by speed*sin(angle) >> 10, where the shift
            // divides the product by 1024.
            case 73728:
                posX -= speed;
                posY += (speed * GameCanvas.sin(angle)) >> 10;
                break;

            // Used by the rings: x follows cos and y follows sin of angle.
            case 73729:
                posX += (speed * GameCanvas.cos(angle)) >> 10;
                posY += (speed * GameCanvas.sin(angle)) >> 10;
                break;

            // The shell flies like 73728 until it is 50 pixels left of the object in slot
            // targetIndex, which is its spawner. On the next multiple of 20 ticks it emits twenty
            // 73729 bullets at 0 to 285 and finishes. Setting finished inside the loop does not
            // stop the loop, so all twenty fire.
            case 73731:
                if(posX > game.sprites[targetIndex].posX - 50)
                {
                    posX -= speed;
                    posY += (speed * GameCanvas.sin(angle)) >> 10;
                    break;
                }
                if(ageTicks % 20 == 0)
                {
                    for(int i = 0; i < 20; i++)
                    {
                        if((attackIndex + i) * 15 <= 360)
                        {
                            spawnBullet(73729, posX, posY, 1, 100, 31, 6, (attackIndex + i) * 15);
                        }
                        if(i > 1)
                            finished = true;
                    }

                }
                break;

            // 73732 and 73736 use sin for x and cos for y, the reverse of 73729.
            case 73732:
                posX += (speed * GameCanvas.sin(angle)) >> 10;
                posY += (speed * GameCanvas.cos(angle)) >> 10;
                break;

            case 73733:
                posX -= speed;
                posY += (speed * GameCanvas.sin(angle)) >> 10;
                break;

            case 73734:
                posX -= speed;
                break;

            // x uses -cos, so rings of 73735 are mirrored left to right against 73729.
            case 73735:
                posX -= (speed * GameCanvas.cos(angle)) >> 10;
                posY += (speed * GameCanvas.sin(angle)) >> 10;
                break;

            case 73736:
                posX += (speed * GameCanvas.sin(angle)) >> 10;
                posY += (speed * GameCanvas.cos(angle)) >> 10;
                break;

            case 73737:
                posX -= speed;
                break;

            // The two split pieces of boss 69635 fall 10 per tick until they pass the bottom
            // bound.
            case 73738:
                posY += 10;
                break;

            case 73739:
                posY += 10;
                break;

            // Shots in group 8192, from the 4096 group and from the helpers, move right by speed.
            case 8192:
                posX += speed;
                break;

            case 8196:
                posX += speed;
                break;

            // The formation object 8197 also loops frames 74 to 77.
            case 8197:
                posX += speed;
                if(frame < 77)
                    frame++;
                else
                    frame = 74;
                break;

            case 8198:
                posX += speed;
                break;

            // Moves right while following the y of the object in slot targetIndex by 2 per tick.
            case 8199:
                if(posY > game.sprites[targetIndex].posY)
                    posY -= 2;
                if(posY < game.sprites[targetIndex].posY)
                    posY += 2;
                posX += speed;
                break;

            case 8200:
            {
                // The satellite ends as soon as satelliteLatch is 0, so it lives only while the
                // latch set by pickup 131074 stays up.
                if(GameScene.satelliteLatch == 0)
                    finished = true;
                if(frame < 80)
                    frame++;
                else
                    frame = 80;
                int x = 0;
                int y = 0;
                for(int i = 0; i < 3; i++)
                {
                    // The twelve cases are points about 18 pixels from the player in roughly
                    // 30-degree steps, starting to the right and turning toward negative y.
                    switch(GameScene.orbitA)
                    {

                    case 0:
                        x = 18;
                        y = 0;
                        break;

                    case 1:
                        x = 16;
                        y = -8;
                        break;

                    case 2:
                        x = 8;
                        y = -16;
                        break;

                    case 3:
                        x = 0;
                        y = -18;
                        break;

                    case 4:
                        x = -8;
                        y = -16;
                        break;

                    case 5:
                        x = -16;
                        y = -8;
                        break;

                    case 6:
                        x = -18;
                        y = 0;
                        break;

                    case 7:
                        x = -16;
                        y = 8;
                        break;

                    case 8:
                        x = -8;
                        y = 16;
                        break;

                    case 9:
                        x = 0;
                        y = 18;
                        break;

                    case 10:
                        x = 8;
                        y = 16;
                        break;

                    case 11:
                        x = 16;
                        y = 8;
                        break;
                    }
                    // Stepping orbitA by 4 modulo 12 three times returns it to where it started, so
                    // the satellite's slot is stable between frames. For example, orbitA 1 visits 1,
                    // 5 and 9 and ends at 1. Only the last visit (9, offset 0,18) sets the position.
                    GameScene.orbitA = (byte)((GameScene.orbitA + 4) % 12);
                    posX = game.player.posX + x;
                    posY = game.player.posY + y;
                }

                break;
            }

            // Helpers 8201 to 8203 share homeOnPlayer, which gives each state its own vertical
            // slot.
            case 8201:
                homeOnPlayer();
                break;

            case 8202:
                homeOnPlayer();
                break;

            case 8203:
                homeOnPlayer();
                break;

            // Second satellite, the same as 8200 but stepping orbitB, so the two keep separate
            // orbit slots.
            case 8204:
            {
                if(GameScene.satelliteLatch == 0)
                    finished = true;
                if(frame < 80)
                    frame++;
                else
                    frame = 80;
                int x = 0;
                int y = 0;
                for(int i = 0; i < 3; i++)
                {
                    switch(GameScene.orbitB)
                    {

                    case 0:
                        x = 18;
                        y = 0;
                        break;

                    case 1:
                        x = 16;
                        y = -8;
                        break;

                    case 2:
                        x = 8;
                        y = -16;
                        break;

                    case 3:
                        x = 0;
                        y = -18;
                        break;

                    case 4:
                        x = -8;
                        y = -16;
                        break;

                    case 5:
                        x = -16;
                        y = -8;
                        break;

                    case 6:
                        x = -18;
                        y = 0;
                        break;

                    case 7:
                        x = -16;
                        y = 8;
                        break;

                    case 8:
                        x = -8;
                        y = 16;
                        break;

                    case 9:
                        x = 0;
                        y = 18;
                        break;

                    case 10:
                        x = 8;
                        y = 16;
                        break;

                    case 11:
                        x = 16;
                        y = 8;
                        break;
                    }
                    GameScene.orbitB = (byte)((GameScene.orbitB + 4) % 12);
                    posX = game.player.posX + x;
                    posY = game.player.posY + y;
                }

                break;
            }

            // Pickups 131072 to 131076 follow the stepMotion arc; only 131072 animates, looping
            // frames 22 to 25.
            case 131072:
                stepMotion();
                if(frame < 25)
                {
                    frame++;
                } else
                {
                    frame = 22;
                }
                break;

            case 131073:
                stepMotion();
                break;

            case 131074:
                stepMotion();
                break;

            case 131075:
                stepMotion();
                break;

            case 131076:
                stepMotion();
                break;
            }
            // Both box flags start true and are cleared at the end when the frame's width is 0, so
            // a table width of 0 means no box.
            hasMain = true;
            hasAux = true;
            if(hasMain)
            {
                mainWidth = mainWidths[frame] & 0xff;
                if(mainWidth > 0)
                {
                    // Only x is mirrored for direction -1; mainDrawY always uses the stored
                    // offset.
                    mainDrawX = mainOffsetX[frame];
                    mainDrawY = posY + mainOffsetY[frame];
                    mainHeight = mainHeights[frame] & 0xff;
                    if(direction == -1)
                    {
                        // The mirrored left edge is posX - offset - width + 1. For example,
                        // posX 60, offset 5 and width 10 give 46.
                        mainDrawX = posX - mainDrawX - mainWidth + 1;
                    } else
                    {
                        mainDrawX = posX + mainDrawX;
                    }
                }
            } else
            {
                mainWidth = 0;
            }
            if(hasAux)
            {
                auxWidth = auxWidths[frame] & 0xff;
                if(auxWidth > 0)
                {
                    auxDrawX = auxOffsetX[frame];
                    auxDrawY = posY + auxOffsetY[frame];
                    auxHeight = auxHeights[frame] & 0xff;
                    if(direction == -1)
                    {
                        auxDrawX = posX - auxDrawX - auxWidth + 1;
                    } else
                    {
                        auxDrawX = posX + auxDrawX;
                    }
                }
            } else
            {
                auxWidth = 0;
            }
            hasAux &= auxWidth > 0;
            hasMain &= mainWidth > 0;
        }
        // The bounds are the 128x160 screen widened by 50 on the right, top and bottom and by 128
        // on the left. The check runs outside the active test, where it only keeps an inactive
        // object inactive.
        if(posY > 210 || posY < -50 || posX < -128 || posX > 178 || finished)
        {
            active = false;
        }
    }

    /**
     * Used by the 4096 group. It clamps the position to the screen inset by margin; 15 keeps x in
     * 15 to 113 and y in 15 to 145. It then fires the normal volley and any pending formation, or
     * runs the beam charge while homing is set. It ends by consuming the satellite and helper
     * requests raised by pickups.
     */
    private void clampAndFire(int margin)
    {
        // Clamp to screen
        if(posX >= 128 - margin)
        {
            posX = 128 - margin;
        }
        if(posX <= margin)
        {
            posX = margin;
        }
        if(posY >= 160 - margin)
        {
            posY = 160 - margin;
        }
        if(posY <= margin)
        {
            posY = margin;
        }

        // homing selects the beam charge instead of normal fire, so no volleys leave while the
        // beam is charging.
        if(!homing) {
            switch (state) {
                case 0x1000:
                    // volley size grows with GameScene.weaponLevel
                    switch (GameScene.weaponLevel) {
                        // Levels 0 to 3 fire 1, 2, 3 or 4 shots every 5 ticks from game.player's
                        // position. A weaponLevel outside 0 to 3 fires nothing, since there is no
                        // default case.
                        case 0:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2000, game.player.posX, game.player.posY, 1, 100, 73, 10, angleToPlayer());
                            }
                            break;
                        case 1:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2000, game.player.posX, game.player.posY - 7, 1, 100, 73, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY + 7, 1, 100, 73, 10, angleToPlayer());
                            }
                            break;
                        case 2:
                            if(ageTicks % 5 == 0) {
                                // From level 2 on, the two outer shots at y offsets of 14 are
                                // 0x2007 objects and the rest are 0x2000.
                                spawnBullet(0x2007, game.player.posX, game.player.posY - 14, 1, 100, 73, 10, angleToPlayer());
                                spawnBullet(0x2007, game.player.posX, game.player.posY + 14, 1, 100, 73, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY, 1, 100, 73, 10, angleToPlayer());
                            }
                            break;
                        case 3:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2007, game.player.posX, game.player.posY - 14, 1, 100, 73, 10, angleToPlayer());
                                spawnBullet(0x2007, game.player.posX, game.player.posY + 14, 1, 100, 73, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY - 7, 1, 100, 73, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY + 7, 1, 100, 73, 10, angleToPlayer());
                            }
                            break;
                    }
                    // A pending attackReady launches a fixed formation of ten 0x2005 objects, many
                    // starting left of the screen, that move right at speed 10 or 15. In
                    // resolveHit they cancel enemy bullets other than the 73731 shell and deal 20
                    // to enemies without being used up.
                    if (attackReady) {
                        spawnBullet(0x2005, 30, 80, 1, 100, 74, 10, angleToPlayer());
                        spawnBullet(0x2005, 0, 80, 1, 100, 74, 15, angleToPlayer());
                        spawnBullet(0x2005, 20, 10, 1, 100, 74, 15, angleToPlayer());
                        spawnBullet(0x2005, 20, 150, 1, 100, 74, 15, angleToPlayer());
                        spawnBullet(0x2005, -45, 130, 1, 100, 74, 15, angleToPlayer());
                        spawnBullet(0x2005, -45, 30, 1, 100, 74, 15, angleToPlayer());
                        spawnBullet(0x2005, -20, -30, 1, 100, 74, 15, angleToPlayer());
                        spawnBullet(0x2005, -20, 190, 1, 100, 74, 15, angleToPlayer());
                        spawnBullet(0x2005, -75, 0, 1, 100, 74, 15, angleToPlayer());
                        spawnBullet(0x2005, -75, 160, 1, 100, 74, 15, angleToPlayer());
                        attackReady = false;
                    }
                    break;
                case 0x1001:
                    // 4097 follows the same scheme with first frame 85, and all of its volley
                    // shots are 0x2000.
                    switch (GameScene.weaponLevel) {
                        case 0:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2000, game.player.posX, game.player.posY, 1, 100, 85, 10, angleToPlayer());
                            }
                            break;
                        case 1:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2000, game.player.posX, game.player.posY + 5, 1, 100, 85, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY - 5, 1, 100, 85, 10, angleToPlayer());
                            }
                            break;
                        case 2:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2000, game.player.posX, game.player.posY - 14, 1, 100, 85, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY + 14, 1, 100, 85, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY, 1, 100, 85, 10, angleToPlayer());
                            }
                            break;
                        case 3:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2000, game.player.posX, game.player.posY - 14, 1, 100, 85, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY + 14, 1, 100, 85, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY - 7, 1, 100, 85, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY + 7, 1, 100, 85, 10, angleToPlayer());
                            }
                            break;
                    }
                    // The 4097 formation is twenty 0x2006 objects.
                    if (attackReady) {
                        spawnBullet(0x2006, 30, 80, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, 0, 80, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, 15, 20, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, 15, 140, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -40, 130, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -40, 30, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -15, -20, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -15, 180, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -60, 0, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -60, 160, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -80, 20, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -80, 140, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -100, 130, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -100, 30, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -120, -20, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -120, 180, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -140, 0, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -140, 160, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -160, 20, 1, 100, 86, 15, angleToPlayer());
                        spawnBullet(0x2006, -160, 140, 1, 100, 86, 15, angleToPlayer());
                        attackReady = false;
                    }
                    break;
                case 0x1002:
                    // 4098 uses first frame 90 and the 0x2007 outer shots, like 4096.
                    switch (GameScene.weaponLevel) {
                        case 0:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2000, game.player.posX, game.player.posY, 1, 100, 90, 10, angleToPlayer());
                            }
                            break;
                        case 1:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2000, game.player.posX, game.player.posY - 5, 1, 100, 90, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY + 5, 1, 100, 90, 10, angleToPlayer());
                            }
                            break;
                        case 2:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2007, game.player.posX, game.player.posY - 14, 1, 100, 90, 10, angleToPlayer());
                                spawnBullet(0x2007, game.player.posX, game.player.posY + 14, 1, 100, 90, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY, 1, 100, 90, 10, angleToPlayer());
                            }
                            break;
                        case 3:
                            if(ageTicks % 5 == 0) {
                                spawnBullet(0x2007, game.player.posX, game.player.posY - 14, 1, 100, 90, 10, angleToPlayer());
                                spawnBullet(0x2007, game.player.posX, game.player.posY + 14, 1, 100, 90, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY - 7, 1, 100, 90, 10, angleToPlayer());
                                spawnBullet(0x2000, game.player.posX, game.player.posY + 7, 1, 100, 90, 10, angleToPlayer());
                            }
                            break;
                    }
                    // The 4098 formation is eighteen 0x2006 objects.
                    if (attackReady) {
                        spawnBullet(0x2006, 15, 80, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -15, 80, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -15, 150, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -15, 10, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -50, 180, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -50, -20, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -60, 150, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -60, 10, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -80, 165, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -80, -5, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -70, 80, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -70, 80, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -100, -20, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -100, 180, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -120, 150, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -120, 10, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -140, 165, 1, 100, 91, 15, angleToPlayer());
                        spawnBullet(0x2006, -140, -5, 1, 100, 91, 15, angleToPlayer());
                        attackReady = false;
                    }
                    break;
            }
        }else{
        switch(state)
        {
        case 4096:
            if(frame < 72)
            {
                frame++;
            } else
            {
                // On the last frame this sets the burst frame, fires the beam, costs 20 specialBar
                // and restarts the loop frame. The hard-coded frame numbers must match the sprite
                // sequence tables.
                game.player.frame = 70;
                spawnBullet(0x2004, game.player.posX + 10, game.player.posY, 1, 100, 92, 10, angleToPlayer());
                GameScene.specialBar -= 20;
                homing = false;
                frame = 69;
            }
            break;

        // 4097 and 4098 follow the same charge pattern with frames 81 to 84 and 87 to 89, and give
        // the beam first frames 95 and 96.
        case 4097:
            if(frame < 84)
            {
                frame++;
            } else
            {
                game.player.frame = 82;
                spawnBullet(0x2004, game.player.posX + 10, game.player.posY, 1, 100, 95, 10, angleToPlayer());
                GameScene.specialBar -= 20;
                homing = false;
                frame = 81;
            }
            break;

        case 4098:
            if(frame < 89)
            {
                frame++;
            } else
            {
                game.player.frame = 88;
                spawnBullet(0x2004, game.player.posX + 10, game.player.posY, 1, 100, 96, 10, angleToPlayer());
                GameScene.specialBar -= 20;
                homing = false;
                frame = 87;
            }
            break;
        }
        }
        // satelliteRequest and helperRequest are one-shot requests raised by pickups. They are
        // consumed here on the player's next update, and each spawns its helper objects once.
        if(GameScene.satelliteRequest)
        {
            // 0x2008 and 0x200C are states 8200 and 8204, the two satellites that orbit the player
            // on orbitA and orbitB.
            spawnBullet(0x2008, game.player.posX, game.player.posY, 1, 100, 78, 6, angleToPlayer());
            spawnBullet(0x200C, game.player.posX, game.player.posY, 1, 100, 78, 6, angleToPlayer());
            GameScene.satelliteRequest = false;
        }
        if(GameScene.helperRequest)
        {
            // 0x2009 to 0x200B are helpers 8201 to 8203. They start 20 left of the player at y
            // offsets +20, 0 and -20, the same slots homeOnPlayer keeps them in.
            spawnBullet(0x2009, game.player.posX - 20, game.player.posY + 20, 1, 100, 93, 6, angleToPlayer());
            spawnBullet(0x200A, game.player.posX - 20, game.player.posY, 1, 100, 93, 6, angleToPlayer());
            spawnBullet(0x200B, game.player.posX - 20, game.player.posY - 20, 1, 100, 93, 6, angleToPlayer());
            GameScene.helperRequest = false;
        }
    }

    private void rollShot70(int commonType, int rareType, int percent)
    {
        // This fires only on the tick after destruction set bounceDown, and clearing the flag
        // limits it to one drop. random(0, 100) <= 70 picks the common type. The rare type
        // carries its own first frame (26 here, 27/28/29 in the siblings).
        if(bounceDown)
        {
            if(GameCanvas.random(0, 100) <= 70)
            {
                spawnBullet(commonType, posX, posY, 1, 100, 22, 6, angleToPlayer());
                bounceDown = false;
            } else
            {
                spawnBullet(rareType, posX, posY, 1, 100, 26, 6, angleToPlayer());
                bounceDown = false;
            }
        }
    }

    /**
     * Same drop as rollShot70, but random(0, 100) <= 80 picks the common type.
     */
    private void rollShot80(int commonType, int rareType, int percent)
    {
        if(bounceDown)
        {
            if(GameCanvas.random(0, 100) <= 80)
            {
                spawnBullet(commonType, posX, posY, 1, 100, 22, 6, angleToPlayer());
                bounceDown = false;
            } else
            {
                spawnBullet(rareType, posX, posY, 1, 100, 27, 6, angleToPlayer());
                bounceDown = false;
            }
        }
    }

    /**
     * Same drop with a cut-off of 67.
     */
    private void rollShot67(int commonType, int rareType, int percent)
    {
        if(bounceDown)
        {
            if(GameCanvas.random(0, 100) <= 67)
            {
                spawnBullet(commonType, posX, posY, 1, 100, 22, 6, angleToPlayer());
                bounceDown = false;
            } else
            {
                spawnBullet(rareType, posX, posY, 1, 100, 28, 6, angleToPlayer());
                bounceDown = false;
            }
        }
    }

    /**
     * Same 67 cut-off as rollShot67; it differs only in the rare first frame.
     */
    private void rollShotDown(int commonType, int rareType, int percent)
    {
        if(bounceDown)
        {
            if(GameCanvas.random(0, 100) <= 67)
            {
                spawnBullet(commonType, posX, posY, 1, 100, 22, 6, angleToPlayer());
                bounceDown = false;
            } else
            {
                spawnBullet(rareType, posX, posY, 1, 100, 29, 6, angleToPlayer());
                bounceDown = false;
            }
        }
    }

    /**
     * Helpers fire every 10 ticks and steer toward a point 20 pixels left of the player in steps
     * of 8. A step of 8 can overshoot, so they may oscillate by up to 8 pixels around the target.
     */
    private void homeOnPlayer()
    {
        // Helper shots are 8192 objects leaving 15 to the right at speed 10. Against a 69632
        // enemy, resolveHit's default case costs both sides 100.
        if(ageTicks % 10 == 0)
        {
            spawnBullet(8192, posX + 15, posY, 1, 100, 94, 10, angleToPlayer());
        }
        // After 100 ticks the helper ends and releases helperLatch, which lets another
        // 131076 pickup summon helpers again.
        if(stateTimer > 100)
        {
            finished = true;
            GameScene.helperLatch = 0;
        }
        if(posX > game.player.posX - 20)
            posX -= 8;
        else
        if(posX < game.player.posX - 20)
            posX += 8;
        // The three helper states hold different vertical slots: player +20, level with it, and
        // -20.
        switch(state)
        {
        case 8201:
            if(posY > game.player.posY + 20)
                posY -= 8;
            else
            if(posY < game.player.posY + 20)
                posY += 8;
            break;

        case 8202:
            if(posY > game.player.posY)
                posY -= 8;
            else
            if(posY < game.player.posY)
                posY += 8;
            break;

        case 8203:
            if(posY > game.player.posY - 20)
                posY -= 8;
            else
            if(posY < game.player.posY - 20)
                posY += 8;
            break;
        }
    }

    private void spawnBullet(int type, int x, int y, int facing, int life, int firstFrame, int speed, int angle)
    {
        // Callers give positions on the 128-wide scale. x is passed on as it is; y is multiplied
        // by 240/128 and reset divides it back by the same factor, so 80 in becomes 150 and
        // returns to 80 (80*240/128 = 150, then 150*128/240 = 80).
        Enemy enemy = game.spawnSprite(type, x, y * 240 / 128, facing, 100, firstFrame);
        // When spawnSprite returns null, nothing is spawned and the request is dropped. The
        // child's fields are set after spawnSprite, so its state code sees speed, angle, origin
        // and targetIndex from its first update on.
        if(enemy != null)
        {
            // originY keeps the caller's unscaled y, which is where stepMotion starts its arc.
            enemy.originX = x;
            enemy.originY = y;
            enemy.angle = angle;
            enemy.speed = speed;
            enemy.targetIndex = slot;
        }
    }

    /**
     * Applies a contact between this object and other, chosen first by this object's group. The
     * cases are not symmetric, so a pair has an effect only in an order handled below, such as
     * this in 4096 and other in 69632, not the reverse. Contacts where either side is already
     * destroyed are skipped. Afterwards either side at 0 hp or less is marked destroyed.
     */
    final void resolveHit(Enemy other)
    {
        int mask = state & 0xff000;
        int otherMask = other.state & 0xff000;
        if(!destroyed && !other.destroyed)
            switch(mask)
            {
            case 4096:
                switch(otherMask)
                {
                case 69632:
                    // Damage applies only while hitFlag is clear. The enemy then loses 100 even
                    // when the record checks block the 28.
                    if(!hitFlag)
                    {
                        other.hp -= 100;
                        if(GameScene.fighter == 0)
                        {
                            if(GameCanvas.readRecord(132, 5) == 0 && GameCanvas.readRecord(132, 8) == 0)
                            {
                                // Each unblocked hit takes 28 from both the shared life
                                // counter and this object's hp, so the two stay in step. The
                                // record checks for the current fighter decide whether the
                                // hit counts.
                                GameScene.life -= 28;
                                hp -= 28;
                            }
                        } else
                        if(GameScene.fighter == 1)
                        {
                            if(GameCanvas.readRecord(132, 6) == 0 && GameCanvas.readRecord(132, 9) == 0)
                            {
                                GameScene.life -= 28;
                                hp -= 28;
                            }
                        } else
                        if(GameScene.fighter == 2 && GameCanvas.readRecord(132, 7) == 0 && GameCanvas.readRecord(132, 10) == 0)
                        {
                            GameScene.life -= 28;
                            hp -= 28;
                        }
                    }
                    hitFlag = true;
                    break;

                // Bullets in group 73728 hurt the 4096 group exactly as enemies do.
                case 73728:
                    if(!hitFlag)
                    {
                        other.hp -= 100;
                        if(GameScene.fighter == 0)
                        {
                            if(GameCanvas.readRecord(132, 5) == 0 && GameCanvas.readRecord(132, 8) == 0)
                            {
                                GameScene.life -= 28;
                                hp -= 28;
                            }
                        } else
                        if(GameScene.fighter == 1)
                        {
                            if(GameCanvas.readRecord(132, 6) == 0 && GameCanvas.readRecord(132, 9) == 0)
                            {
                                GameScene.life -= 28;
                                hp -= 28;
                            }
                        } else
                        if(GameScene.fighter == 2 && GameCanvas.readRecord(132, 7) == 0 && GameCanvas.readRecord(132, 10) == 0)
                        {
                            GameScene.life -= 28;
                            hp -= 28;
                        }
                    }
                    hitFlag = true;
                    break;

                // Pickups are told apart by exact state. Each takes 100 from the pickup's hp;
                // spawnBullet gives every child 100 hp, so one contact destroys it.
                case 131072:
                    switch(other.state)
                    {
                    case 131072:
                        other.hp -= 100;
                        GameScene.pickupFlash = true;
                        GameScene.score += 50;
                        // Each basic pickup adds 50 to both score and the stage score that
                        // saveScore records.
                        GameScreen.stageScore += 50;
                        break;

                    case 131073:
                        // weaponLevel rises by one per pickup up to 3, and the bonus banner shows
                        // only on a real increase. clampAndFire uses weaponLevel 0-3 to pick the
                        // volley size.
                        if(GameScene.weaponLevel < 3)
                        {
                            GameScene.weaponLevel++;
                            game.player.showBonus = true;
                        } else
                        {
                            GameScene.weaponLevel = 3;
                        }
                        other.hp -= 100;
                        GameScene.pickupFlash = true;
                        break;

                    case 131074:
                        other.hp -= 100;
                        GameScene.pickupFlash = true;
                        // satelliteLatch is a one-shot latch. The effect fires only while it is 0,
                        // and the pickup sets it to 1 so repeats do nothing until it is cleared.
                        if(GameScene.satelliteLatch == 0)
                        {
                            GameScene.satelliteRequest = true;
                            GameScene.satelliteLatch = 1;
                            game.player.showFlash = true;
                        }
                        break;

                    case 131075:
                        other.hp -= 100;
                        GameScene.pickupFlash = true;
                        // The heal adds 28 only while life is above 0 and below 84. At 84 or
                        // more, both counters are pinned to 84, which is three hits of 28.
                        if(GameScene.life < 84 && GameScene.life > 0)
                        {
                            GameScene.life += 28;
                            hp += 28;
                        } else
                        if(GameScene.life >= 84)
                            GameScene.life = hp = 84;
                        break;

                    case 131076:
                        other.hp -= 100;
                        // helperLatch works the same way. homeOnPlayer clears it when its helper
                        // expires after 100 ticks.
                        if(GameScene.helperLatch == 0)
                        {
                            GameScene.helperRequest = true;
                            GameScene.helperLatch = 1;
                            game.player.showWarn = true;
                        }
                        GameScene.pickupFlash = true;
                        break;
                    }
                    break;
                }
                break;

            // Formation objects 8197 and 8198 cancel any 73728-group object except the 73731
            // shell.
            case 8192:
                switch(state)
                {
                case 8197:
                    switch(otherMask)
                    {
                    case 73728:
                        switch(other.state)
                        {
                            case 73731:
                                break;
                            default:
                                other.hp -= 100;
                        }
                        break;
                    }
                    break;
                case 8198:
                    switch(otherMask)
                    {
                    case 73728:
                        switch(other.state)
                        {
                            case 73731:
                                break;
                            default:
                                other.hp -= 100;
                        }
                        break;
                    }
                    break;
                }
                break;

            // An enemy hit by 8196 loses 1000 and the shot is used up. Hit by 8197 or 8198 it
            // loses 20 and sets hitFlag while the shot is unharmed. Any other 8192 object costs
            // both sides 100.
            case 69632:
                switch(otherMask)
                {
                case 8192:
                    switch(other.state)
                    {
                    case 8196:
                        hp -= 1000;
                        other.hp -= 100;
                        break;

                    case 8197:
                    case 8198:
                        hp -= 20;
                        hitFlag = true;
                        break;

                    default:
                        hp -= 100;
                        other.hp -= 100;
                        break;
                    }
                    break;
                }
                break;
            }
        // Each check also requires !destroyed, so bounceDown is raised once per death and leads to
        // a single drop.
        if(hp <= 0 && !destroyed)
        {
            bounceDown = true;
            destroyed = true;
        }
        if(other.hp <= 0 && !other.destroyed)
        {
            other.bounceDown = true;
            other.destroyed = true;
        }
    }

    /**
     * The type selects an effect counter. 0: explosion with 6 frames that then finishes the object
     * and restores up to 5 specialBar below 60. 1: small burst with 4 frames. 2: pickup flash held
     * on frame 1. 3: boss stage tick. 4: player hit flash.
     */
    private void advanceFrame(int type)
    {
        switch(type)
        {
        default:
            break;

        case 0:
            animFrame++;
            if(animFrame > 5)
            {
                animFrame = 0;
                finished = true;
                // specialBar rises by 5 only while below 60, so the highest value this can reach is
                // 64.
                if(GameScene.specialBar < 60)
                    GameScene.specialBar += 5;
            }
            break;

        case 1:
            animFrame++;
            if(animFrame > 3)
            {
                animFrame = 0;
                finished = true;
            }
            break;

        case 2:
            flashFrame++;
            if(flashFrame > 1)
                flashFrame = 1;
            break;

        case 3:
            // animFrame runs 0 to 4, so effectStage rises every 5 calls; starting from 0, stage 6
            // is reached on the 30th call.
            animFrame++;
            if(animFrame > 4)
            {
                animFrame = 0;
                effectStage++;
            }
            break;

        case 4:
            animFrame++;
            if(animFrame > 5)
            {
                animFrame = 0;
                // Clearing destroyed ends the hit flash and returns the player to normal drawing.
                // The object finishes only if life has reached 0.
                destroyed = false;
                hitFlag = true;
                if(GameScene.life <= 0)
                    finished = true;
            }
            break;
        }
    }

    /**
     * Draws one step of a boss death from the 87x81 strip and advances it. Stages 0 to 5 each last
     * 5 calls. Stage 6 draws once, clears destroyed, sets finished and rewinds effectStage, so
     * render's boss cases see finished on the 31st call.
     */
    private void drawStage()
    {
        if(effectStage == 0)
        {
            GameCanvas.drawRegion(game.uiSprites.getImage(8), posX - 20, posY - 20, animFrame * 87, 0, 87, 81);
        } else
        if(effectStage == 1)
        {
            GameCanvas.drawRegion(game.uiSprites.getImage(8), posX - 20, posY - 20, animFrame * 87, 0, 87, 81);
        } else
        if(effectStage == 2)
        {
            GameCanvas.drawRegion(game.uiSprites.getImage(8), posX - 20, posY - 20, animFrame * 87, 0, 87, 81);
        } else
        if(effectStage == 3)
        {
            GameCanvas.drawRegion(game.uiSprites.getImage(8), posX, posY, animFrame * 87, 0, 87, 81);
        } else
        if(effectStage == 4)
        {
            GameCanvas.drawRegion(game.uiSprites.getImage(8), posX - 20, posY - 20, animFrame * 87, 0, 87, 81);
        } else
        if(effectStage == 5)
        {
            GameCanvas.drawRegion(game.uiSprites.getImage(8), posX - 20, posY - 20, animFrame * 87, 0, 87, 81);
        } else
        if(effectStage == 6)
        {
            GameCanvas.drawRegion(game.uiSprites.getImage(8), posX - 20, posY - 20, animFrame * 87, 0, 87, 81);
            destroyed = false;
            // finished makes the next update deactivate the boss.
            finished = true;
            effectStage = 0;
        }
        advanceFrame(3);
    }

    /**
     * Keeps the best score per scene in groups by fighter: slots 0-3, 7-10 or 14-17. If
     * stageScore ties or beats the stored value it overwrites the slot and is written to record
     * 2116.
     */
    private void saveScore()
    {
        if(GameScene.fighter == 0)
        {
            switch(GameScene.scene)
            {
            case 0:
                if(GameScreen.stageScore >= GameScreen.bestScores[0])
                {
                    GameScreen.bestScores[0] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[0], 2116, 0);
                    GameCanvas.saveRecords();
                }
                break;

            case 1:
                if(GameScreen.stageScore >= GameScreen.bestScores[1])
                {
                    GameScreen.bestScores[1] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[1], 2116, 1);
                    GameCanvas.saveRecords();
                }
                break;

            case 2:
                if(GameScreen.stageScore >= GameScreen.bestScores[2])
                {
                    GameScreen.bestScores[2] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[2], 2116, 2);
                    GameCanvas.saveRecords();
                }
                break;

            case 3:
                if(GameScreen.stageScore >= GameScreen.bestScores[3])
                {
                    GameScreen.bestScores[3] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[3], 2116, 3);
                    GameCanvas.saveRecords();
                }
                break;

            default:
                break;
            }
            // The fighter's total is the sum of records 0 to 4, capped at 21000. It is kept in
            // slot 6 only if it ties or beats the stored best, and slot 6 is rewritten on every
            // call. For example, 9000, 8000 and 5000 sum to 22000 and are stored as 21000.
            GameScreen.bestScores[5] = GameCanvas.readRecord(2116, 0) + GameCanvas.readRecord(2116, 1) + GameCanvas.readRecord(2116, 2) + GameCanvas.readRecord(2116, 3) + GameCanvas.readRecord(2116, 4);
            if(GameScreen.bestScores[5] >= 21000)
                GameScreen.bestScores[5] = 21000;
            if(GameScreen.bestScores[5] >= GameScreen.bestScores[6])
                GameScreen.bestScores[6] = GameScreen.bestScores[5];
            GameCanvas.writeRecord(GameScreen.bestScores[6], 2116, 6);
            GameCanvas.saveRecords();
        } else
        if(GameScene.fighter == 1)
        {
            switch(GameScene.scene)
            {
            case 0:
                if(GameScreen.stageScore >= GameScreen.bestScores[7])
                {
                    GameScreen.bestScores[7] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[7], 2116, 7);
                    GameCanvas.saveRecords();
                }
                break;

            case 1:
                if(GameScreen.stageScore >= GameScreen.bestScores[8])
                {
                    GameScreen.bestScores[8] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[8], 2116, 8);
                    GameCanvas.saveRecords();
                }
                break;

            case 2:
                if(GameScreen.stageScore >= GameScreen.bestScores[9])
                {
                    GameScreen.bestScores[9] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[9], 2116, 9);
                    GameCanvas.saveRecords();
                }
                break;

            case 3:
                if(GameScreen.stageScore >= GameScreen.bestScores[10])
                {
                    GameScreen.bestScores[10] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[10], 2116, 10);
                    GameCanvas.saveRecords();
                }
                break;

            default:
                break;
            }
            // Fighter 1 totals records 7 to 11 into slot 12 and keeps its best in slot 13.
            GameScreen.bestScores[12] = GameCanvas.readRecord(2116, 10) + GameCanvas.readRecord(2116, 11) + GameCanvas.readRecord(2116, 7) + GameCanvas.readRecord(2116, 8) + GameCanvas.readRecord(2116, 9);
            if(GameScreen.bestScores[12] >= 21000)
                GameScreen.bestScores[12] = 21000;
            if(GameScreen.bestScores[12] >= GameScreen.bestScores[13])
                GameScreen.bestScores[13] = GameScreen.bestScores[12];
            GameCanvas.writeRecord(GameScreen.bestScores[13], 2116, 13);
            GameCanvas.saveRecords();
        } else
        if(GameScene.fighter == 2)
        {
            switch(GameScene.scene)
            {
            case 0:
                if(GameScreen.stageScore >= GameScreen.bestScores[14])
                {
                    GameScreen.bestScores[14] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[14], 2116, 14);
                    GameCanvas.saveRecords();
                }
                break;

            case 1:
                if(GameScreen.stageScore >= GameScreen.bestScores[15])
                {
                    GameScreen.bestScores[15] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[15], 2116, 15);
                    GameCanvas.saveRecords();
                }
                break;

            case 2:
                if(GameScreen.stageScore >= GameScreen.bestScores[16])
                {
                    GameScreen.bestScores[16] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[16], 2116, 16);
                    GameCanvas.saveRecords();
                }
                break;

            case 3:
                if(GameScreen.stageScore >= GameScreen.bestScores[17])
                {
                    GameScreen.bestScores[17] = GameScreen.stageScore;
                    GameCanvas.writeRecord(GameScreen.bestScores[17], 2116, 17);
                    GameCanvas.saveRecords();
                }
                break;

            default:
                break;
            }
            // Fighter 2 totals records 14 to 18 into slot 19 and keeps its best in slot 20.
            GameScreen.bestScores[19] = GameCanvas.readRecord(2116, 14) + GameCanvas.readRecord(2116, 15) + GameCanvas.readRecord(2116, 16) + GameCanvas.readRecord(2116, 17) + GameCanvas.readRecord(2116, 18);
            if(GameScreen.bestScores[19] >= 21000)
                GameScreen.bestScores[19] = 21000;
            if(GameScreen.bestScores[19] >= GameScreen.bestScores[20])
                GameScreen.bestScores[20] = GameScreen.bestScores[19];
            GameCanvas.writeRecord(GameScreen.bestScores[20], 2116, 20);
            GameCanvas.saveRecords();
        }
    }

    /**
     * Stores the best score for each boss stage 0-3 in slots 21-24. A stage outside that range is
     * ignored.
     */
    private void saveBest(int stage)
    {
        switch(stage)
        {
        default:
            break;

        case 0:
            // Uses the running GameScene.score rather than stageScore, and rewrites the record
            // even when the score did not improve.
            if(GameScene.score >= GameScreen.bestScores[21])
                GameScreen.bestScores[21] = GameScene.score;
            GameCanvas.writeRecord(GameScreen.bestScores[21], 2116, 21);
            GameCanvas.saveRecords();
            break;

        case 1:
            if(GameScene.score >= GameScreen.bestScores[22])
                GameScreen.bestScores[22] = GameScene.score;
            GameCanvas.writeRecord(GameScreen.bestScores[22], 2116, 22);
            GameCanvas.saveRecords();
            break;

        case 2:
            if(GameScene.score >= GameScreen.bestScores[23])
                GameScreen.bestScores[23] = GameScene.score;
            GameCanvas.writeRecord(GameScreen.bestScores[23], 2116, 23);
            GameCanvas.saveRecords();
            break;

        case 3:
            if(GameScene.score >= GameScreen.bestScores[24])
                GameScreen.bestScores[24] = GameScene.score;
            GameCanvas.writeRecord(GameScreen.bestScores[24], 2116, 24);
            GameCanvas.saveRecords();
            break;
        }
    }

    /**
     * Reads the shared sprite tables from a stream in a fixed order, and must run before any
     * object is updated or rendered. The layout is a region count byte with that many clip counts,
     * then a clip count with clip x, y, width and height. Next comes a sequence count with three
     * per-sequence arrays and eight hit-box arrays, and last an entry count with five per-entry
     * arrays.
     */
    static void load(DataInputStream dataInputStream)
            throws IOException
    {
        // The count is read as a signed byte, so at most 127 regions fit. A negative value makes
        // the allocation throw NegativeArraySizeException.
        regionLengths = new byte[dataInputStream.readByte()];
        regionOffsets = new short[regionLengths.length];
        dataInputStream.read(regionLengths);
        short offset = 0;
        // Running sums of the unsigned lengths give each region's first clip. For example, lengths
        // 3, 5 and 2 give offsets 0, 3 and 8.
        for (int i = 0; i < regionLengths.length; i++) {
            regionOffsets[i] = offset;
            offset += regionLengths[i] & 0xFF;
        }
        clipCount = dataInputStream.readUnsignedShort();
        regionX = new byte[clipCount];
        regionY = new byte[clipCount];
        regionW = new byte[clipCount];
        regionH = new byte[clipCount];
        dataInputStream.read(regionX);
        dataInputStream.read(regionY);
        dataInputStream.read(regionW);
        dataInputStream.read(regionH);
        seqCount = dataInputStream.readUnsignedShort();
        seqFrameCount = new byte[seqCount];
        seqAux1 = new byte[seqCount];
        seqAux2 = new byte[seqCount];
        seqStart = new short[seqCount];
        auxOffsetX = new byte[seqCount];
        auxOffsetY = new byte[seqCount];
        auxWidths = new byte[seqCount];
        auxHeights = new byte[seqCount];
        mainOffsetX = new byte[seqCount];
        mainOffsetY = new byte[seqCount];
        mainWidths = new byte[seqCount];
        mainHeights = new byte[seqCount];
        dataInputStream.read(seqFrameCount);
        dataInputStream.read(seqAux1);
        dataInputStream.read(seqAux2);
        offset = 0;
        // seqStart is the running sum of the part counts, added as signed bytes. For example,
        // counts 2, 4 and 1 give starts 0, 2 and 6.
        for (int i = 0; i < seqCount; i++) {
            seqStart[i] = offset;
            offset += seqFrameCount[i];
        }
        // The hit-box arrays come in this order: aux x, y, width and height, then main x, y, width
        // and height. update reads them by frame.
        dataInputStream.read(auxOffsetX);
        dataInputStream.read(auxOffsetY);
        dataInputStream.read(auxWidths);
        dataInputStream.read(auxHeights);
        dataInputStream.read(mainOffsetX);
        dataInputStream.read(mainOffsetY);
        dataInputStream.read(mainWidths);
        dataInputStream.read(mainHeights);
        entryCount = dataInputStream.readUnsignedShort();
        entryRegion = new byte[entryCount];
        entryIndex = new byte[entryCount];
        entryDx = new byte[entryCount];
        entryDy = new byte[entryCount];
        entryFlip = new byte[entryCount];
        // Entry arrays are stored column by column, so the stream holds all regions, then all clip
        // indexes, then the x offsets, the y offsets and the transforms.
        dataInputStream.read(entryRegion);
        dataInputStream.read(entryIndex);
        dataInputStream.read(entryDx);
        dataInputStream.read(entryDy);
        dataInputStream.read(entryFlip);
    }
}
