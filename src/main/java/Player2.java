import javax.microedition.lcdui.Graphics;

/**
 * Player ship for the versus screen. Movement is clamped to the view, and shots come from a
 * 50-slot bullet pool plus two homing missiles.
 */
public final class Player2 extends AnimatedSprite {
  private int playerMaxX, playerMaxY, entryY = 167;
  private int groundY = 167;
  private int homeX;

  // Weapon type: 0 = normal, 1 = diagonal, 2 = laser
  public int weaponMode;

  // Weapon power level, 0 to 6
  public int weaponLevel;

  // Player state: 1 = entering screen, 2 = blinking,
  // 3 = normal (controls active), 4 = dying, 5 = dead,
  // 6 = leaving screen upwards, 9 = steering only
  public int state;

  private int frameTick;

  // Fires automatically; otherwise only while key bit 0x100 is held
  public boolean autoFire;

  private int fireTimer;

  public StageController stage;

  // Sprite center in screen coordinates
  public int centerScreenX, centerScreenY;

  private int centerX, centerY;

  // Blocks canBeHit() while set
  private boolean invincible;

  public int missileLevel;

  public int bombCount;
  public int lives;
  public int bombs, speed;
  public int stageScore;
  public int continues;
  public int bonusCount, powerCount;
  public int score;
  private int startBombs;

  // Bullet pool
  public PoseAnimator[] bullets;
  private int bulletIndex;
  public Chaser[] missiles;
  private int activeMissiles;
  private int deathTimer;
  public int bombTimer, verticalDir, playerIndex;

  public long continueTime, lastUpdate;
  public boolean dead;
  public GameCanvas canvas;

  public VersusScreen world;
  private int startLives;

  public Player2(GameCanvas canvas, VersusScreen screen, int team) {
    // The ship image holds six frames side by side, so each frame is a sixth of its width.
    super(screen.shipImage, screen.shipImage.getWidth() / 6, screen.shipImage.getHeight());
    world = screen;
    this.canvas = canvas;
    // The collision box is an 11x11 square at offset (5, 7), smaller than the frame.
    setBounds(5, 7, 11, 11);
    canvas.progressValue++;
    playerMaxX = world.fieldWidth - width;
    // The lowest position leaves room for the flame image that paint draws under the sprite.
    playerMaxY = world.viewHeight - height - world.flameImage.getHeight();
    entryY = world.viewHeight - 45;
    centerX = width >> 1;
    centerY = height >> 1;
    bullets = new PoseAnimator[50];
    for (int i = 0; i < 50; i++)
      bullets[i] = new PoseAnimator(screen);
    bulletIndex = 0;
    missiles = new Chaser[2];
    for (int i = 0; i < 2; i++) {
      missiles[i] = new Chaser(screen, team);
    }
    canvas.progressValue++;
    canvas.progressValue++;
  }


  /**
   * Clears every bullet and missile before placeForStart, so nothing in flight survives a restart.
   */
  public final void reset(int index, int initialLives, int initialBombs, int initialSpeed, int initialContinues,
      boolean singlePlayer, boolean firstPlayer, int xOff) {
    playerIndex = index;
    startLives = initialLives;
    startBombs = initialBombs;
    speed = initialSpeed;
    score = 0;
    lives = startLives;
    bombs = startBombs;
    continues = initialContinues;
    weaponLevel = weaponMode = 0;
    // In single play the game's auto-fire setting decides; otherwise firing is always
    // automatic.
    if (singlePlayer) {
      autoFire = world.game.autoFire;
    } else
      autoFire = true;
    dead = false;
    for (int i = 0; i < 50; i++) {
      bullets[i].reset();
    }
    for (int i = 0; i < 2; i++) {
      missiles[i].reset();
    }
    bulletIndex = 0;
    placeForStart(singlePlayer, firstPlayer, xOff);
  }

  /**
   * Restores lives and bombs to the values given to reset and uses up one continue.
   */
  public final void respawn() {
    continues--;
    lives = startLives;
    bombs = startBombs;
    score = 0;
    stageScore = 0;
    resetAt(world.scrollX);
  }

  public final void placeForStart(boolean singlePlayer, boolean firstPlayer, int xOff) {
    bonusCount = powerCount = bombCount = 0;
    frameTick = fireTimer = 0;
    bombTimer = -1;
    invincible = world.game.cheatUnhittable;
    state = 1;
    missileLevel = 0;
    activeMissiles = 0;
    stageScore = 0;
    // When no lives are left, the sprite is neither positioned nor shown.
    if (singlePlayer) {
      // Centred in a 176-pixel-wide area; xOff is added when positioning.
      homeX = (176 - this.width) >> 1;
      groundY = world.viewHeight - 40;
      entryY = groundY;
    } else {
      if (firstPlayer) {
        // The first player starts two widths left of centre, the second one width right of it.
        homeX = (world.viewWidth >> 1) - (this.width << 1);
      } else {
        homeX = (world.viewWidth >> 1) + this.width;
        // Frame indices 0 to 2 map to sheet frames 3 to 5 for the second player, so the same
        // setFrame calls pick that player's frames.
        this.setSequence(new int[] {3, 4, 5, 0, 1, 2});
      }
      groundY = world.viewHeight - 40;
      entryY = world.viewHeight - 40;
    }
    if (lives > 0) {
      setFrame(1);
      // The player starts below the view. State 1 lifts the sprite 4 pixels per tick until it
      // reaches entryY.
      if (singlePlayer)
        setPosition(homeX+xOff, world.viewHeight + 30);
      else
        setPosition(homeX, world.viewHeight + 30);
      setVisible(true);
    }
  }

  /**
   * After this, reset, update and firing would throw NullPointerException.
   */
  public final void releasePools() {
    for (int i = 0; i < 50; i++)
      bullets[i] = null;
    bullets = null;

    for (int i = 0; i < 2; i++)
      missiles[i] = null;
    missiles = null;
  }

  /**
   * Shows or hides the ship; single player hides the unused second one.
   */
  public final void setActive(boolean a) {
    setVisible(a);
  }

  /**
   * Round-robin over the pool. The index advances even when the slot is still in flight, and that
   * shot is then dropped rather than reusing a live bullet.
   */
  private final void fireBullet(int type, int shotType) {
    PoseAnimator b = bullets[bulletIndex++];
    if (bulletIndex >= 50) {
      bulletIndex = 0;
    }
    if (!b.isVisible()) {
      b.setPose(type, shotType, posX, posY);
    }
  }

  /**
   * The first two placed enemies of the 40 become targets. Any missile without a target is
   * launched with null. Each missile gets its own index, 0 or 1.
   */
  private final void fireMissiles() {
    Enemy e;
    int n = 0;
    for (int i = 0; i < 40; i++) {
      if ((e = stage.enemies[i]).placed) {
        missiles[n].launch(e, posX, posY, n, missileLevel);
        if (1 < ++n)
          break;
      }
    }
    if (n == 0) {
      missiles[0].launch(null, posX, posY, 0, missileLevel);
      missiles[1].launch(null, posX, posY, 1, missileLevel);
    } else if (n == 1) {
      missiles[1].launch(null, posX, posY, 1, missileLevel);
    }
  }

  // Key bits: 4 = left, 0x20 = right, 2 = up, 0x40 = down,
  // 0x800000 = flash
  private final void steer(int buttons, int xOff) {
    // Only one direction is taken per tick, in the order left, right, up, down. verticalDir stays -1
    // unless the move is vertical.
    verticalDir = -1;
    if ((buttons & 4) == 4) {
      move(-speed, 0);
      setFrame(0);
      if (posX < world.minScrollX) {
        setPosition(world.minScrollX, posY);
      }
    } else if ((buttons & 0x20) == 32) {
      move(speed, 0);
      setFrame(2);
      if (posX > playerMaxX) {
        setPosition(playerMaxX, posY);
      }
    } else if ((buttons & 2) == 2) {
      move(0, -speed);
      setFrame(1);
      if (posY < 0) {
        setPosition(posX, 0);
      }
      verticalDir = 1;
    } else if ((buttons & 0x40) == 64) {
      move(0, speed);
      setFrame(1);
      if (posY > playerMaxY) {
        setPosition(posX, playerMaxY);
      }
      verticalDir = 2;
    } else
      setFrame(1);
    // A flash starts only when none is running (bombTimer -1), and it costs one bomb.
    if (bombTimer == -1 && (buttons & 0x800000) == 8388608 && 0 < bombs) {
      bombTimer = 5;
      bombs--;
    }
  }

  public final void paint(Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    // Clips to a 14x10 area below the sprite. Shifting the image by 14 pixels on alternate ticks
    // shows one of two 14-pixel cells.
    g.clipRect(posX + 4, posY + height, 14, 10);
    if (frameTick % 2 == 0)
      g.drawImage(world.flameImage, posX + 4, posY + height - 2, 0);
    else
      g.drawImage(world.flameImage, posX + 4 - 14, posY + height - 2, 0);
    if (world.autoMode) {
      // The clip is restored first because clipRect only narrows it. The lines below draw a thick
      // black X to the lower right of the sprite.
      g.setClip(clipX, clipY, clipW, clipH);
      int sX = posX + 25;
      int sY = posY + 25;
      int eX = sX + 6;
      int eY = sY + 6;
      g.setColor(0x000000);
      g.drawLine(sX, sY, eX, eY);
      for (int i = 1; i < 3; i++) {
        g.drawLine(sX + i, sY - i, eX + i, eY - i);
      }
      for (int i = 1; i < 3; i++) {
        g.drawLine(sX - i, sY + i, eX - i, eY + i);
      }
      g.drawLine(sX, eY, eX, sY);
      for (int i = 1; i < 3; i++) {
        g.drawLine(sX - i, eY - i, eX - i, sY - i);
      }
      for (int i = 1; i < 3; i++) {
        g.drawLine(sX + i, eY + i, eX + i, sY + i);
      }
    }
    g.setClip(clipX, clipY, clipW, clipH);
    super.paint(g);

    // Only odd timer values draw, so the circle blinks while it grows. With panelHeight 150 the
    // step is 10, giving radii 10, 30 and 50 at timer 5, 3 and 1.
    switch (bombTimer) {
    case 1:
    case 3:
    case 5:
      final int radius = (6 - bombTimer) * (world.panelHeight / 15);
      g.setClip(centerScreenX - radius, (world.panelHeight >> 1) - radius + world.scrollY, radius * 2,
          radius * 2);
      g.setColor(0xFFFFFF);
      g.fillArc(centerScreenX - radius, (world.panelHeight >> 1) - radius + world.scrollY, radius * 2,
          radius * 2, 0, 360);
      break;
    }
  }

  public final void update(int buttons, int xOff) {
    frameTick++;

    // This is computed before the state switch, so the centre reflects the position before this
    // tick's movement.
    centerScreenX = posX + centerX;
    centerScreenY = posY + centerY;
    switch (state) {
    case 1:
      setFrame(1);
      if (frameTick % 5 == 0) setVisible(false); else setVisible(true);
      move(0, -4);
      if (posY <= entryY) {
        state = 2;
        posY = entryY;
      } else if (posY < groundY && !world.game.singleMode) {
        if ((buttons & 4) == 4
            || (buttons & 0x20) == 32
            || (buttons & 2) == 2
            || (buttons & 0x40) == 64) {
          state = 2;
        }
      }
      break;
    case 2:
      setFrame(1);
      if (frameTick % 5 == 0) setVisible(false); else setVisible(true);
      // frameTick is reset when the entry starts, so blinking ends 70 ticks after that, entry
      // included. The case falls through, so the player can steer and fire while blinking.
      if (70 < frameTick) {
        state = 3;
      }
      //$FALL-THROUGH$
    case 3:
      steer(buttons, xOff);
      // Fires every tick when autoFire, otherwise only while bit 0x100 is held. fireTimer
      // counts the ticks spent firing.
      if (autoFire || !autoFire && (buttons & 0x100) == 256) {
        fireTimer++;
        switch (weaponMode) {
        case 0:
          // Normal: rapid fire (every 3 frames)
          if (3 <= fireTimer) {
            fireTimer = 0;
            switch (weaponLevel) {
            case 0:
              fireBullet(weaponMode, 1);
              break;
            case 1:
              fireBullet(weaponMode, 2);
              break;
            case 2:
              fireBullet(weaponMode, 2);
              fireBullet(weaponMode, 3);
              fireBullet(weaponMode, 4);
              break;
            case 3:
              fireBullet(weaponMode, 2);
              fireBullet(weaponMode, 5);
              fireBullet(weaponMode, 6);
              break;
            case 4:
              fireBullet(weaponMode, 7);
              fireBullet(weaponMode, 5);
              fireBullet(weaponMode, 6);
              fireBullet(weaponMode, 8);
              fireBullet(weaponMode, 9);
              break;
            case 5:
              fireBullet(weaponMode, 10);
              fireBullet(weaponMode, 11);
              fireBullet(weaponMode, 12);
              fireBullet(weaponMode, 8);
              fireBullet(weaponMode, 9);
              break;
            case 6:
              fireBullet(weaponMode, 15);
              fireBullet(weaponMode, 11);
              fireBullet(weaponMode, 12);
              fireBullet(weaponMode, 13);
              fireBullet(weaponMode, 14);
              break;
            }
          }
          break;
        case 1:
          // Diagonal: rapid fire (every 3 frames)
          if (3 <= fireTimer) {
            fireTimer = 0;
            switch (weaponLevel) {
            case 0:
              fireBullet(weaponMode, 1);
              break;
            case 1:
              fireBullet(weaponMode, 2);
              fireBullet(weaponMode, 3);
              break;
            case 2:
              fireBullet(weaponMode, 1);
              fireBullet(weaponMode, 2);
              fireBullet(weaponMode, 3);
              break;
            case 3:
              fireBullet(weaponMode, 4);
              fireBullet(weaponMode, 2);
              fireBullet(weaponMode, 3);
              break;
            case 4:
              fireBullet(weaponMode, 4);
              fireBullet(weaponMode, 2);
              fireBullet(weaponMode, 3);
              fireBullet(weaponMode, 5);
              fireBullet(weaponMode, 6);
              break;
            case 5:
              fireBullet(weaponMode, 4);
              fireBullet(weaponMode, 7);
              fireBullet(weaponMode, 8);
              fireBullet(weaponMode, 5);
              fireBullet(weaponMode, 6);
              break;
            case 6:
              fireBullet(weaponMode, 4);
              fireBullet(weaponMode, 7);
              fireBullet(weaponMode, 8);
              fireBullet(weaponMode, 9);
              fireBullet(weaponMode, 10);
              break;
            }
          }
          break;
        case 2:
          // Laser: rapid fire
          // (every 1-3 frames, depending
          // on weapon level
          switch (weaponLevel) {
          case 0:
            if (3 <= fireTimer) {
              fireTimer = 0;
              fireBullet(weaponMode, 1);
            }
            break;
          case 1:
            if (3 <= fireTimer) {
              fireTimer = 0;
              fireBullet(weaponMode, 2);
            }
            break;
          case 2:
            if (2 <= fireTimer) {
              fireTimer = 0;
              fireBullet(weaponMode, 3);
            }
            break;
          case 3:
            // Levels 3 to 5 fire every tick and never reset fireTimer.
            fireBullet(weaponMode, 4);
            break;
          case 4:
            fireBullet(weaponMode, 5);
            break;
          case 5:
            fireBullet(weaponMode, 6);
            break;
          case 6:
            if (2 <= fireTimer) {
              fireTimer = 0;
              fireBullet(weaponMode, 7);
            }
            break;
          }
          break;
        }
        // If missile powerups collected,
        // fire missiles
        if (0 < missileLevel && activeMissiles == 0) {
          fireMissiles();
        }
      }
      break;
    case 4:
      // die sets deathTimer to 5, so bursts spawn on the next five ticks and the player returns or
      // goes out on the sixth.
      deathTimer--;
      if (deathTimer < 0) {
        if (lives > 0) {
          resetAt(xOff);
        } else {
          setVisible(false);
          state = 5;
        }
      } else
        world.spawnBurst(this);
      break;
    case 6:
      setFrame(1);
      // Rises 8 pixels per tick until the bottom edge is 10 pixels above the top, then enters
      // state 7, which this switch has no case for.
      if (posY + height >= -10) {
        move(0, -8);
      } else
        state = 7;
      break;
    case 9:
      steer(buttons, xOff);
      break;
    }
    // Update bullets
    PoseAnimator b;
    boolean hit;
    // Bullets and missiles update in every state, so shots in flight still finish after death.
    // Only alive, hittable enemies take hits. A bullet hits at most one enemy and is not moved on
    // that tick.
    for (int i = 49; i >= 0; i--) {
      b = bullets[i];
      if (b.isVisible()) {
        hit = false;
        Enemy e;
        for (int n = 39; n >= 0; n--) {
          e = stage.enemies[n];
          if (e.isAlive() && e.hittable && e.collidesWith(b)) {
            b.setVisible(false);
            // Enemy hit by player bullet
            stage.applyHit(this, e, b.getHitX(), b.getHitY(),
                b.damage);
            hit = true;
            break;
          }
        }

        if (!hit) {
          b.update();
        }
      }
    }
    // Update missiles
    Chaser m;
    // Recounted here on every tick; the missile check in the fire branch reads it on the next
    // tick.
    activeMissiles = 0;
    for (int i = 1; i >= 0; i--) {
      m = missiles[i];
      if (m.isActive()) {
        activeMissiles++;
        hit = false;
        Enemy e;
        for (int n = 39; n >= 0; n--) {
          e = stage.enemies[n];
          if (e.isAlive() && e.hittable && e.collidesWith(m)) {
            m.setVisible(false);
            // Enemy hit by player guided missile
            stage.applyHit(this, e, m.getNoseX(), m.getPosY(), m.damage);
            hit = true;
            break;
          }
        }
        if (!hit) {
          m.update();
          // A missile that leaves the screen goes back to the pool.
          if (!world.isOnScreen(m)) {
            m.reset();
          }
        }
      }
    }
    // Counts down to -1 and stops there, which lets steer start a new flash.
    if (0 <= this.bombTimer)
      bombTimer--;
  }

  /**
   * Sends the player back in from below the view. Lives are kept, but weapons, missile charge and
   * bombs are cleared.
   */
  public final void resetAt(int x) {
    setVisible(true);
    if (world.game.singleMode) {
      // In single player, the entry stops 45 pixels above the bottom of the panel at the current
      // scroll.
      entryY = world.scrollY + world.panelHeight - 45;
    } else {
      // In versus, the player keeps its horizontal offset from x and comes back to its current
      // height.
      homeX = posX - x;
      entryY = posY;
      setPosition(homeX, world.viewHeight + 30);
    }
    setPosition(x + homeX, world.viewHeight + 30);
    state = 1;
    weaponLevel = weaponMode = frameTick = 0;
    missileLevel = 0;
    bombs = startBombs;
  }

  /**
   * Being hit needs state 3 and cheatUnhittable unset at the last placement.
   */
  public final boolean canBeHit() {
    if (state == 3 && !invincible)
      return true;
    return false;
  }

  public final void die() {
    state = 4;
    frameTick = 0;
    lives--;
    deathTimer = 5;
    world.spawnBurst(this);
    // Only a player with a weapon level above 0 drops a power-up.
    if (0 < weaponLevel)
      stage.spawnPowerUp(0, posX, posY);
    // Vibrates only for the player on this device: in versus, playerIndex 0 when the first player
    // is local, playerIndex 1 otherwise.
    if (world.game.vibrationOn) {
      if (world.game.singleMode)
        canvas.midlet.vibrate(1000);
      else if (playerIndex == 0) {
        if (world.game.isHost)
          canvas.midlet.vibrate(1000);
      } else if (playerIndex == 1) {
        if (!world.game.isHost) {
          canvas.midlet.vibrate(1000);
        }
      }
    }
  }

  public final void applyPowerUp(int kind) {
    switch (kind) {
    // weapon level up
    case 0:
      // Caps weaponLevel at 6, the highest level that update handles.
      if (weaponLevel <= 5)
        weaponLevel++;
      break;
    // normal fire
    case 1:
      weaponMode = 0;
      break;
    // laser fire
    case 2:
      weaponMode = 2;
      break;
    // diagonal fire
    case 3:
      weaponMode = 1;
      break;
    // missiles
    case 4:
      missileLevel++;
      // Missile charge is capped at 3.
      if (missileLevel > 3)
        missileLevel = 3;
      break;
    // lives
    case 5:
      lives++;
      bonusCount++;
      break;
    // bombs
    case 6:
    // Both bomb kinds add one. Unknown types are ignored.
    case 7:
      bombs++;
      powerCount++;
      break;
    // bomb
    case 8:
      bombCount++;
      break;
    }
  }
}
