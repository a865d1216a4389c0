/*
 * Runs one roaming enemy in a 128 by 160 field whose top bound is 23. spawn activates it with a
 * lifetime of 20000, random non-zero speeds and, for type 0, a looping animation. Each update
 * lowers that lifetime unless the press flag from onPress/onRelease is set, and ends the monster
 * on contact with the player. While lifetime remains it bounces off the edges; once spent it
 * drifts out and is deactivated when fully outside.
 */
package z.playw.DragonGuardian;

public final class Monster extends Actor
{
    private boolean pressed = false;
    
    /**
     * The key code is ignored, so holding any key pauses the lifetime countdown in update.
     */
    public final void onPress(final long currentTimeMillis, final int code) {
        this.pressed = true;
    }
    
    public final void onRelease(final long currentTimeMillis, final int code) {
        this.pressed = false;
    }
    
    public final void spawn(final long time, final int type) {
        super.setActive(true);
        super.setLifetime(20000);
        super.setAnimation(GameCanvas.getGame().monsterAnimation);
        super.setType(type);
        // Only type 0 starts an animation here.
        switch (super.getType()) {
            case 0: {
                super.playAnimation(0, true, time);
                break;
            }
        }
        // random non-zero speed in [-4, -1] or [1, 4]
        int speedX;
        // A draw of 0 takes the else branch and becomes -1, so the speed is never zero; 3 becomes
        // 4.
        if ((speedX = MathUtil.random(-3, 3)) > 0) {
            ++speedX;
        }
        else {
            --speedX;
        }
        super.setSpeedX(speedX);
        int speedY;
        if ((speedY = MathUtil.random(-3, 3)) > 0) {
            ++speedY;
        }
        else {
            --speedY;
        }
        super.setSpeedY(speedY);
    }
    
    public final void update(final long time, final Actor[] actors, final Scene scene) {
        if (super.isFrozen()) {
            return;
        }
        if (!this.pressed) {
            // The countdown uses the game's frame time, so a frozen monster returns above this
            // line and does not age.
            super.setLifetime(super.getLifetime() - (int)GameCanvas.getGame().getFrameTime());
        }
        final z.playw.engine.gfx.Rect bounds = super.getBounds(time, 0);
        Actor.selfRect.set(super.getX(), super.getY(), super.getBounds(time, 0));
        Actor.targetRect.set(GameCanvas.getGame().getPlayer().getX(), GameCanvas.getGame().getPlayer().getY(), GameCanvas.getGame().getPlayer().getBounds(time, 0));
        // shrink the player's hit box to its central half
        Actor.targetRect.width >>= 1;
        Actor.targetRect.height >>= 1;
        // Worked example: a 16 by 16 box becomes 8 by 8 and moves by 4, keeping its centre.
        Actor.targetRect.x += Actor.targetRect.width >> 1;
        Actor.targetRect.y += Actor.targetRect.height >> 1;
        if (z.playw.engine.gfx.Rect.intersects(Actor.selfRect, Actor.targetRect) && !GameCanvas.getGame().getPlayer().isInvincible()) {
            if (super.getType() == 0) {
                GameCanvas.getGame().getPlayer().hurt(time);
            }
            // Every type is deactivated on contact, but only type 0 hurts the player.
            super.setActive(false);
            return;
        }
        if (super.getLifetime() > 0) {
            // Positions are centres, so half the width is tested; the monster is clamped inside
            // and its speed reversed.
            if (super.getX() - (bounds.width >> 1) < 0) {
                super.setX(0 + (bounds.width >> 1));
                super.setSpeedX(-super.getSpeedX());
            }
            else if (super.getX() + (bounds.width >> 1) > 128) {
                super.setX(128 - (bounds.width >> 1));
                super.setSpeedX(-super.getSpeedX());
            }
            if (super.getY() - (bounds.height >> 1) < 23) {
                super.setY(23 + (bounds.height >> 1));
                super.setSpeedY(-super.getSpeedY());
            }
            else if (super.getY() + (bounds.height >> 1) > 160) {
                super.setY(160 - (bounds.height >> 1));
                super.setSpeedY(-super.getSpeedY());
            }
        }
        // Moving after the bounce applies the reversed speed in this same frame.
        super.x += super.speedX;
        super.y += super.speedY;
        // Without bouncing, the monster leaves and ends only once wholly outside.
        if (super.getLifetime() <= 0) {
            if (super.getX() + (bounds.width >> 1) < 0 || super.getX() - (bounds.width >> 1) > 128) {
                super.setActive(false);
            }
            if (super.getY() + (bounds.height >> 1) < 23 || super.getY() - (bounds.height >> 1) > 160) {
                super.setActive(false);
            }
        }
    }
    
    public final void onHit(final int x, final int y, final z.playw.engine.gfx.Rect rect, final long time) {
    }
}
