/*
 * Models an enemy tank drawn as a hull sprite and a separately aimed turret sprite. Each frame,
 * draw() aims the turret at GameCanvas's active unit, counts up to a random fire interval and
 * fires at that unit. update() advances the explosion and smoke effects and the post-death timer.
 * takeDamage() lowers health; once it reaches zero, draw() switches to scattered debris, and after
 * 50 updates to the wreck image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Enemy extends Unit {

    // 敌の表示
    public RotatingSprite bodySprite;
    public RotatingSprite turretSprite;

    public static Image turretImage;
    public static Image bodyImage;
    public static Image wreckImage;

    private int angleSteps;
    private int fireInterval = 10;
    private byte fireTimer;
    private boolean shotPending;

    public int health = 100;

    private static final int wreckDelay = 80;

    public boolean damaged;
    private Counter explosion = new Counter();
    private Label smokeEffect = new Label();
    private int deathTimer;

    /**
     * RotatingSprite.setFrameCount must already have run, since angleSteps is read here. The hull
     * sheet has 8 frame columns and the turret sheet 16, and the collision radius comes from the
     * hull.
     */
    public Enemy(final int x, final int y, final int animAngle) {

        // 本体画像
        bodySprite = new RotatingSprite(bodyImage, x, y, animAngle, 8);
        worldX = bodySprite.worldX;
        worldY = bodySprite.worldY;

        // 炮塔画像
        turretSprite = new RotatingSprite(turretImage, x, y, animAngle, 16);
        radius = bodySprite.radius;
        angleSteps = RotatingSprite.getAngleStep();

        deathTimer = 0;
    }


    public void setWorldX(final int x) {
        bodySprite.setX(x);
        turretSprite.setX(x);
    }

    public void setWorldY(final int y) {
        bodySprite.setY(y);
        turretSprite.setY(y);
    }

    public int getX() {
        return bodySprite.getX();
    }

    public int getY() {
        return bodySprite.getY();
    }

    public boolean containsPoint(final int x, final int y) {
        return bodySprite.containsPoint(x, y);
    }

    /**
     * Damage of 10 goes to the active unit, cast to CannonWeapon when it is GameCanvas2.player and
     * to Commando otherwise.
     */
    public void fire() {
        // 射击
        // player
        if (GameCanvas.activeUnit == GameCanvas2.player) {
            ((CannonWeapon)GameCanvas.getActiveUnit()).takeFire(10, this);
        // 友军
        } else {
            ((Commando)GameCanvas.getActiveUnit()).receiveFire(10, this);
        }
        GameUtil.queueSound(GameUtil.soundAlarm);
    }

    // 受到伤害
    public void takeDamage(final int damage) {

        health -= damage;
        damaged = true;
        
        if (health > 0) {
            explosion.trigger(false);
        } else {
            explosion.trigger(true);
            smokeEffect.start();
        }        
    }

    // 死者の判断
    public boolean isDestroyed() {
        return (health <= 0);
    }

    ///////////////////////////////////////////////////////////////// 
    // 炮塔朝向目标
    ///////////////////////////////////////////////////////////////// 
    private void aimTurret(final int x, final int y) {
        // The turret angle is kept negated relative to the angles GameUtil uses, so it is flipped
        // on the way into aimAt and flipped back when stored.
        final int newAngle = GameUtil.aimAt(
                turretSprite.getX(), 
                turretSprite.getY(), 
                x, 
                y, 
                -turretSprite.getAngle());
        // 炮塔角度修改
        turretSprite.setAngle(-newAngle);
    }

    public void draw(final Graphics g) {

        // 残骸になるまで
        if (deathTimer < 50) {

            // 本体
            bodySprite.draw(g);

            // 炮塔描画
            turretSprite.draw(g);
        }

        if (health > 0) {
            // aimTurret
            aimTurret(GameCanvas.getActiveUnit().getX(), 
                    GameCanvas.getActiveUnit().getY());

            // 行動のタイミングチェック
            if (!GameCanvas.timerPaused && canAct()) {

                // 攻击の条件フィルタリング
                if (fireTimer > fireInterval) {
                    // While GameCanvas.moving is set, the shot is skipped but the timer still
                    // resets.
                    if (!GameCanvas.moving) {
                        // 敌の砲弾を射出
                        fire();
                    }
                    fireTimer = 0;
                    fireInterval = (5 + GameUtil.randomInt(10));
                    shotPending = true;

                } else {
                    fireTimer ++;
                }
            }

        // destroyed
        } else {
            // 壊れる
            drawDamage(g);
        }

        // 炮口火焰
        if (shotPending) {
            // drawMuzzleFlash clears shotPending, so the flash lasts one frame.
            drawMuzzleFlash(g);
        }

        // 冒烟
        smokeEffect.draw(g, screenX(), screenY(), GameCanvas.posZ, 
                0 );

        explosion.draw(g, screenX(), screenY());
    }

    ///////////////////////////////////////////////////////////////// 
    // 更新
    ///////////////////////////////////////////////////////////////// 
    public void update() {

        explosion.tick();
        smokeEffect.tick();

        // 死後時間制限
        if (isDestroyed() && deathTimer < wreckDelay) {
            deathTimer ++;
        }

        // 死者爆発
        if(deathTimer == 50) {
            explosion.trigger(true);
            deathTimer ++;
        }

        // Once the timer holds at 80 this check stays true, so stop() is called on every later
        // update.
        if(deathTimer == wreckDelay) {
            smokeEffect.stop();
        }
    }

    /**
     * 炮塔火焰の描画
     */
    private void drawMuzzleFlash(final Graphics g) {
        // Draws a 10-pixel red disc with the bullet image over it at the turret position.
        g.setColor(0xff0000);
        g.fillArc(turretSprite.screenX() - 5, turretSprite.screenY()
                - 5, 10, 10, 0, 360);
        g.drawImage(GameCanvas2.bulletImage, turretSprite.screenX() - 5, turretSprite.screenY()
                - 5, 0);

        shotPending = false;
    }

    /***
     * 坦克残骸の描画
     */
    private void drawDamage(final Graphics g) {

        // Before the 50-update mark, four debris images are drawn each frame at the unit position
        // shifted by -10 to -1 pixels on each axis at random, so they jitter.
        if(deathTimer < 50) {
            //画破
            g.drawImage(GameCanvas2.towerImage,
                    GameObject.toScreenX(worldX,worldY) - 10 + GameUtil.randomInt(10),
                    GameObject.toScreenY(worldX,worldY) - 10 + GameUtil.randomInt(10),0);
            
            g.drawImage(GameCanvas2.shipImage,
                    GameObject.toScreenX(worldX,worldY) - 10 + GameUtil.randomInt(10),
                    GameObject.toScreenY(worldX,worldY) - 10 + GameUtil.randomInt(10),0);
                    
            g.drawImage(GameCanvas2.towerImage,
                    GameObject.toScreenX(worldX,worldY) - 10 + GameUtil.randomInt(10),
                    GameObject.toScreenY(worldX,worldY) - 10 + GameUtil.randomInt(10),0);
            
            g.drawImage(GameCanvas2.shipImage,
                    GameObject.toScreenX(worldX,worldY) - 10 + GameUtil.randomInt(10),
                    GameObject.toScreenY(worldX,worldY) - 10 + GameUtil.randomInt(10),0);
                    
                    
        // 烧毁了
        } else {
            g.drawImage(wreckImage, screenX(), screenY(), Graphics.HCENTER | Graphics.VCENTER); 
        }
    }

    //本体的火焰
    private void drawBodyFlames(final Graphics g) {

        final int distance = 6;

        g.fillArc(
            bodySprite.screenX() - distance / 2 + GameUtil.randomInt(distance), 
            bodySprite.screenY() - distance / 2 + GameUtil.randomInt(distance),
            5,5,0,360);

        g.drawImage(GameCanvas2.bulletImage,
            bodySprite.screenX() - distance / 2 + GameUtil.randomInt(distance), 
            bodySprite.screenY() - distance / 2 + GameUtil.randomInt(distance), 0);
        damaged = false;
    }


    // 本体角度の設定
    public void setBodyAngle(int angle) {
        bodySprite.setAngle(angle);
    }
}
