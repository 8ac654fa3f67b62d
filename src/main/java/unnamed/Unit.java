/*
 * Runs every on-stage object. A Unit has a sprite set, a position in fixed point with 8 fractional
 * bits, velocity, acceleration, a state, and a kind that selects its step routine. Each tick,
 * update skips inactive or far-off units, moves the unit through the tile map with probe-and-snap
 * collision, adds acceleration to velocity and runs the kind's state machine; paint draws the
 * frame and advances the animation. setState restarts a state's frame list, rebuilds the body box
 * and loads motion from the sprite's offsets. Units share GameWorld.objects by slot and the
 * GameCanvas statics; objects[activeIndex] is the controlled unit.
 */
package unnamed;

import app2.GameConstants;
import app2.GameData;
import app2.GameData2;
import app2.TileMap;

public class Unit
{
    /**
     * Sprite set for the current kind, taken from GameWorld.sprites[kind] in loadState and
     * startAction. setState, nextFrame, computeHitbox and getAttackBox read its frame lists, frame
     * table and offsets, so it must be set before any state other than -1 is entered.
     */
    SpriteFrames anim;
    // on-screen effects such as damage numbers
    SpriteFrames trail;
    // [0] mirrored horizontally, [1] mirrored vertically, [3] active
    boolean[] flags;
    /**
     * Body box in pixels relative to the position: [0] left, [1] top, [2] right, [3] bottom.
     * computeHitbox fills it from the frame table and mirrors the x edges when flags[0] is set.
     * Tile probes, pushPlayer and the overlap tests all read it.
     */
    int[] hitbox;
    /**
     * Position with 8 fractional bits. loadState shifts the stored pixel value left by 8 and
     * readers shift right by 8, so 256 is one pixel and 15360, for example, is 60 pixels.
     */
    int xFixed;
    int yFixed;
    /**
     * Horizontal leash in the same fixed-point units. atLimit ignores it when both bounds are 0,
     * and move only clamps motion when both are above 0.
     */
    int leftLimit;
    int rightLimit;
    // velocities in fixed-point
    int velX;
    /**
     * update caps this at 4096, which is 16 pixels per tick, after adding accY.
     */
    int velY;
    /**
     * Index into the frame table, or -1 after setState(-1). update and nextFrame both stop at -1.
     */
    int frame;
    /**
     * Ticks the current list entry has been shown. A negative value, set by holdAnim(true),
     * freezes nextFrame until setState resets it to 0.
     */
    byte frameTick;
    /**
     * State number whose meaning depends on kind. It indexes the sprite's per-state frame lists
     * and, in blocks of four, its offsets table; -1 means no state.
     */
    int state;
    /**
     * Position inside the current state's frame list, which has pointCounts[state] entries.
     */
    int animIndex;
    /**
     * Selects the sprite set and, in update, whether the unit moves and which step routine runs.
     */
    int kind;
    // horizontal acceleration (fixed-point)
    int accX;
    // vertical acceleration (fixed-point)
    int accY;
    int counter2;
    /**
     * General per-state counter whose use differs per step routine: a held-key count, a timeout, a
     * prompt latch or the selector of the next special attack.
     */
    int counter;
    /**
     * Counts ticks toward the timed attacks of kinds 27, 29 and 30.
     */
    int attackTimer;
    /**
     * Makes nextFrame stay on the last entry instead of wrapping to the first; setState clears it.
     */
    boolean holdAtEnd;
    /**
     * Latched true by nextFrame when the frame list runs out and cleared only by setState. After
     * one pass, every later animEnded test in the same state is therefore true on every tick.
     */
    boolean animEnded;
    boolean hitFlag;
    /**
     * For enemy kinds this is hit points: loadState fills it from enemyMaxHp and applyDamage
     * subtracts from it. Other kinds use it as a record parameter, such as an event id, a page
     * index, an item variant or a slot in GameWorld.objects.
     */
    int target;
    /**
     * Record parameter. For enemies it is the number of respawns left; for trigger kinds it is an
     * event id or a count of following slots to activate.
     */
    int spawnCount;
    /**
     * Two record parameters whose use depends on kind. Examples are the spawn layout and leash
     * switch in stepDefault state 7, or the slots that stepAttack state 11 sets.
     */
    int[] spawnArgs;
    /**
     * Up to two (slot, state) pairs, each stored as slot then state. stepDefault state 7 activates
     * each pair whose slot is above 0.
     */
    int[] spawnPairs;
    /**
     * Ticks left during which checkHit ignores strikes. checkHit sets it to 3 and update counts it
     * down.
     */
    int waitTimer;
    /**
     * Signed copy of facingOffset, negative when flags[0] is set. flip negates it and switchUnit
     * hands it on.
     */
    int facing;
    int facingOffset;
    /**
     * Used only as a displacement: subtracting jumpVel << 8 from y adds 44 pixels to it.
     */
    int jumpVel;
    /**
     * Scratch array that getAttackBox overwrites and returns on every call, so a caller must
     * finish with one result before asking for another.
     */
    int[] tmpHitbox;
    /**
     * Compared with 0 in paint and with 1 in update. It decides whether a unit of kind 5 or more
     * still draws or runs when it lies outside the widened view.
     */
    int mode;
    /**
     * Sub-step counter of the current behaviour. Several routines use -1 for idle, 0 for armed and
     * positive values as tick counts.
     */
    int phase;
    /**
     * This unit's own index in GameWorld.objects. Scripted kinds address neighbours as slot + 1,
     * slot + 2 or slot - 1, and inRangeOf uses it as a handshake key.
     */
    int slot;
    /**
     * When true, move cancels the horizontal motion of kinds above 5 at ledges, walls and camera
     * edges. Scripted exits set it false so the unit can walk off.
     */
    boolean flipEnabled;
    /**
     * Tick counter for stun, windup and quick-time timeouts.
     */
    int tickCount;
    /**
     * Buffers an attack press during a sword or spear swing, so the next swing follows when the
     * animation ends.
     */
    boolean triggered;
    /**
     * Slots that spawnCompanion tries in order; the first inactive one is launched.
     */
    byte[] followerIds;
    /**
     * Ticks walked since resetWander, and the random limit at which wanderDone makes the unit turn
     * round.
     */
    int wanderTimer;
    int wanderLimit;
    /**
     * Tile type found by the last probe in each direction, or -1 when move has reset it and no
     * probe ran since. Type 3 blocks in every direction; going down, kinds below 5 also stand on
     * higher types.
     */
    public int upTile;
    public int downTile;
    public int leftTile;
    public int rightTile;
    /**
     * Number of summons or windups done in the current attack cycle of kinds 27 and 30.
     */
    int spawnedCount;
    
    /**
     * Allocates every array once; later resets clear them in place. flags start false, so a new
     * unit stays inactive until loadState or another unit sets flags[3].
     */
    public Unit() {
        this.trail = new SpriteFrames();
        this.facing = 24;
        this.facingOffset = 24;
        this.jumpVel = -44;
        this.flipEnabled = true;
        this.tickCount = 0;
        this.triggered = false;
        this.followerIds = new byte[] { 1, 2, 5 };
        this.wanderTimer = 0;
        this.wanderLimit = 0;
        this.spawnedCount = 0;
        this.flags = new boolean[4];
        this.hitbox = new int[4];
        this.tmpHitbox = new int[4];
        this.spawnArgs = new int[2];
        this.spawnPairs = new int[4];
    }
    
    /**
     * resetState writes 0 into kind, so the new kind has to be stored after it.
     */
    public void setKind(final int i) {
        this.resetState();
        this.kind = i;
    }
    
    /**
     * Clears motion, boxes, flags and animation fields but leaves slot, limits, target and the
     * record parameters alone. With flags[3] false, update returns at its first test until the
     * unit is loaded or activated again.
     */
    public void resetState() {
        this.anim = null;
        this.xFixed = 0;
        this.yFixed = 0;
        final int velX = 0;
        this.velY = velX;
        this.velX = velX;
        final int accX = 0;
        this.accY = accX;
        this.accX = accX;
        this.counter = 0;
        for (int i = 0; i < 4; ++i) {
            this.flags[i] = false;
            this.hitbox[i] = 0;
            this.tmpHitbox[i] = 0;
        }
        this.frame = 0;
        this.frameTick = 0;
        this.state = -1;
        this.animIndex = 0;
        this.kind = 0;
        this.hitFlag = false;
        this.phase = -1;
        this.holdAtEnd = false;
        this.animEnded = false;
        this.waitTimer = 0;
        this.trail.visible = false;
    }
    
    /**
     * Reads one 19-byte record starting at n. The fields are kind, state, flag bits, target,
     * spawnCount and the two spawnArgs, then four unsigned shorts (x, y, leftLimit, rightLimit in
     * pixels), then the four spawnPairs bytes.
     */
    public void loadState(final byte[] array, int n, final int slot) {
        this.trail.visible = false;
        this.slot = slot;
        this.kind = array[n++];
        // On any page but 0, with weapon class 2 chosen, slots 1 and 2 take kind 3 whatever the
        // record says. Their sprite set and step routine follow from that.
        if (GameCanvas.pageIndex != 0 && GameCanvas.chosenWeaponClass == 2 && (this.slot == 1 || this.slot == 2)) {
            this.kind = 3;
        }
        this.anim = GameWorld.sprites[this.kind];
        this.state = array[n++];
        final byte b = array[n++];
        // Bits 0 to 3 of the third byte map to flags[0] to flags[3]; a byte of 9, for example,
        // sets flags[0] and flags[3]. writeFlags packs them back the same way.
        this.flags[0] = ((b & 0x1) != 0x0);
        this.flags[1] = ((b & 0x2) != 0x0);
        this.flags[2] = ((b & 0x4) != 0x0);
        this.flags[3] = ((b & 0x8) != 0x0);
        // On page 0, kind 5 in states 7 or 3 and kind 6 in states 1 or 2 take their active flag
        // from GameCanvas.bossFlag or GameCanvas.endingSeen instead of from the record.
        if (GameCanvas.pageIndex == 0) {
            if (this.kind == 5) {
                if (this.state == 7) {
                    this.flags[3] = GameCanvas.bossFlag;
                }
                else if (this.state == 3) {
                    this.flags[3] = GameCanvas.endingSeen;
                }
            }
            else if (this.kind == 6) {
                if (this.state == 1) {
                    this.flags[3] = GameCanvas.bossFlag;
                }
                else if (this.state == 2) {
                    this.flags[3] = GameCanvas.endingSeen;
                }
            }
        }
        this.facing = (this.flags[0] ? (-this.facingOffset) : this.facingOffset);
        this.target = array[n++];
        // The byte is signed, so values 128-255 arrive negative; adding 256 restores them, so -56
        // becomes 200.
        if (this.target < 0) {
            this.target += 256;
        }
        // Enemy kinds replace the stored target with hit points from enemyMaxHp(false). Kinds 13,
        // 17, 22 and 27-30 use enemyMaxHp(true) and also pass that value to GameCanvas.setBossHp.
        if (this.kind == 7 || this.kind == 9 || this.kind == 14 || this.kind == 20 || this.kind == 24 || this.kind == 25) {
            this.target = GameCanvas.enemyMaxHp(false);
        }
        else if (this.kind == 13 || this.kind == 17 || this.kind == 22 || this.kind == 27 || this.kind == 28 || this.kind == 29 || this.kind == 30) {
            this.target = GameCanvas.enemyMaxHp(true);
            GameCanvas.setBossHp(this.target);
        }
        this.spawnCount = array[n++];
        this.spawnArgs[0] = array[n++];
        this.spawnArgs[1] = array[n++];
        // Stored pixel values become fixed point, so a stored x of 100 gives an xFixed of 25600.
        this.xFixed = GameCanvas.readUnsignedShort(array, n) << 8;
        n += 2;
        this.yFixed = GameCanvas.readUnsignedShort(array, n) << 8;
        n += 2;
        this.leftLimit = GameCanvas.readUnsignedShort(array, n) << 8;
        n += 2;
        this.rightLimit = GameCanvas.readUnsignedShort(array, n) << 8;
        n += 2;
        for (int i = 0; i < 4; ++i) {
            this.spawnPairs[i] = array[n + i];
        }
        // A kind 23 record whose item itemAvailable reports as owned becomes state 6 with a random
        // target. itemAvailable reads the state and target just loaded, so this check must come
        // before they are changed.
        if (this.kind == 23 && this.itemAvailable()) {
            this.state = 6;
            this.target = GameConstants.randomInt(4);
        }
        // Kind 0 in state 0 starts in the state numbered by the chosen weapon class. Every path
        // ends in setState, so the first frame, body box and motion come from the sprite.
        if (this.kind == 0 && this.state == 0) {
            this.setState(GameCanvas.chosenWeaponClass, 1);
        }
        else {
            this.setState(this.state, 1);
        }
    }
    
    /**
     * Skips the kind and state bytes and rewrites only the third byte of the record, packing
     * flags[0..3] into bits 0-3 as loadState reads them. With flags[0] and flags[3] set it writes
     * 1 + 8 = 9.
     */
    public void writeFlags(final byte[] array, int n) {
        ++n;
        ++n;
        int n2 = 0;
        if (this.flags[0]) {
            ++n2;
        }
        if (this.flags[1]) {
            n2 += 2;
        }
        if (this.flags[2]) {
            n2 += 4;
        }
        if (this.flags[3]) {
            n2 += 8;
        }
        array[n++] = (byte)n2;
    }
    
    public void paint(final int n, final int n2) {
        // Kind 6 units are never drawn. Units of kind 5 or above with mode 0 are also skipped when
        // they lie outside the view widened by overlapsWide.
        if (this.kind == 6) {
            return;
        }
        if (this.kind >= 5 && this.mode == 0 && !this.overlapsWide(this)) {
            return;
        }
        // Screen position is the pixel position minus the camera offsets n and n2. y is shifted by
        // 8 pixels here and by 1 more at the draw call.
        final int n3 = (this.xFixed >> 8) - n;
        final int n4 = (this.yFixed >> 8) + 8 - n2;
        this.anim.drawFrame(n3, n4 + 1, this.flags[0], this.flags[1], this.frame);
        this.trail.update();
        // The animation advances only here, and only in screen state 7 while neither busy nor
        // battleActive is set. Frame timing therefore follows drawing rather than update.
        if (GameCanvas.screenState == 7 && !GameCanvas.busy && !GameCanvas.battleActive) {
            this.nextFrame(false);
        }
    }
    
    /**
     * Returns the frame to show, or -1 while hidden or frozen. With b false it counts frameTick up
     * to the entry's duration from getPointY: for a duration of 3, the first two calls return the
     * same frame and the third moves on, so the entry is drawn three times. With b true it
     * advances at once.
     */
    int nextFrame(final boolean b) {
        if (this.frame == -1) {
            return -1;
        }
        if (this.frameTick < 0) {
            return -1;
        }
        if (!b && ++this.frameTick < this.anim.getPointY(this.state, this.animIndex)) {
            return this.frame;
        }
        ++this.animIndex;
        // Past the last entry the index wraps to 0, or stays on the last entry when holdAtEnd is
        // set. Either way animEnded latches true.
        if (this.animIndex >= this.anim.pointCounts[this.state]) {
            if (this.holdAtEnd) {
                --this.animIndex;
            }
            else {
                this.animIndex = 0;
            }
            this.animEnded = true;
        }
        // Masking with 0xFF keeps the frame number in 0-255, the range that computeHitbox and
        // getAttackBox use to index the frame table.
        this.frame = (this.anim.getPointX(this.state, this.animIndex) & 0xFF);
        this.frameTick = 0;
        return this.frame;
    }
    
    /**
     * Maps 0 to 0, 1 to 5 and every other value, negatives included, to 12.
     */
    public int rangeFor(final int n) {
        if (n == 0) {
            return 0;
        }
        if (n == 1) {
            return 5;
        }
        return 12;
    }
    
    public boolean animEnded() {
        return this.animEnded;
    }
    
    /**
     * True once animIndex is within the last n entries. With 6 entries and n = 2 it holds from
     * index 4.
     */
    public boolean nearEnd(final int n) {
        return this.animIndex >= this.anim.pointCounts[this.state] - n;
    }
    
    /**
     * Maps 0 to 1 and also clears phase to -1; maps 1 to 14 and every other value to 4.
     */
    public int modeFor(final int n) {
        if (n == 0) {
            this.phase = -1;
            return 1;
        }
        if (n == 1) {
            return 14;
        }
        return 4;
    }
    
    /**
     * Reads the held key bits. Any of 0x1010 sets flags[0] with a negative facing; otherwise any
     * of 0x2040 clears it with a positive facing. flags[0] is written directly, so velocity and
     * box are not mirrored here; the setState at the end reloads them with the new sign.
     */
    public void startWait(final int n, final int n2) {
        final int k = GameCanvas.heldKeys;
        if ((k & 0x1010) != 0x0) {
            this.flags[0] = true;
            this.facing = -n2;
        }
        else if ((k & 0x2040) != 0x0) {
            this.facing = n2;
            this.flags[0] = false;
        }
        this.counter = 0;
        this.setState(n, 1);
    }
    
    /**
     * Runs kind 0. States 0-2 are rest poses picked by chosenWeaponClass, and 3 follows a held
     * direction. States 4-7, 17 and 19 last until downTile shows ground, 8 is the landing, 9-12
     * are the reactions applyHit chooses, 13-14 follow when GameCanvas.cooldown is not above 0,
     * and 15-16 hang on and climb a ledge found by hitTileWall.
     */
    private void stepPlayer() {
        // checkHit raises GameCanvas.dirty when something strikes a unit. A tick that finds dirty
        // clear zeroes GameCanvas.counter, which checkHit reads before counting a hit.
        if (GameCanvas.dirty) {
            GameCanvas.dirty = false;
        }
        else if (GameCanvas.counter > 0) {
            GameCanvas.counter = 0;
        }
        GameCanvas.tickStatus();
        switch (this.state) {
            case 0: 
            case 1: 
            case 2: {
                // Only while eventFlags[2] is 0: a new press of the bits that would set flags[0]
                // while it is clear, or of the other side while it is set, enters state 22 and
                // moves the flag to 1. keyLeftRight and keyRightLeft need pressedAny rather than
                // unlocked input.
                if (((this.keyLeftRight(true) && !this.flags[0]) || (this.keyRightLeft(true) && this.flags[0])) && GameCanvas.eventFlags[2] == 0) {
                    this.setState(22, 1);
                    GameCanvas.pressedAny = false;
                    GameCanvas.eventFlags[2] = 1;
                    break;
                }
                // At eventFlags[2] == 3, which stepCommander sets, a new 0x200 press goes straight
                // to slot 4 state 0 without tryAttack's full-rage check. It sets direction to 1,
                // which stops the enemy routines that wait for 0, and moves the flag to 4.
                if (this.promptKey9(false) && GameCanvas.eventFlags[2] == 3) {
                    this.switchUnit(4, 0);
                    GameCanvas.direction = 1;
                    GameCanvas.pressedAny = false;
                    GameCanvas.tryDamage(-1, -1);
                    GameCanvas.eventFlags[2] = 4;
                    break;
                }
                // keyLeftOrRight(true) reads the held bits, the reverse of most helpers. counter
                // grows on each tick they are held, and on the third counted tick startWait enters
                // state 3.
                if (this.keyLeftOrRight(true) && ++this.counter > 2) {
                    this.startWait(3, this.facingOffset);
                    this.phase = 0;
                    break;
                }
                // A fresh press that has not reached the held threshold turns the unit to
                // keyLeft's side. It then restarts the current state so its motion reloads with
                // the new sign.
                if (this.keyLeftOrRight(false)) {
                    this.flip(this.keyLeft(true));
                    this.setState(this.state, 1);
                    this.phase = 0;
                    break;
                }
                // The first entry to state 4 also runs event 22, once, guarded by eventFlags[6].
                if (this.keyUp(true)) {
                    this.setState(4, 1);
                    if (GameCanvas.eventFlags[6] == 0) {
                        GameCanvas.setEvent(22);
                        GameCanvas.eventFlags[6] = 1;
                    }
                    break;
                }
                // The action bits give control to slot chosenWeaponClass + 1, so class 0, 1 or 2
                // picks slot 1, 2 or 3. finished records flags[0] as the side the first swing
                // faces.
                if (this.keyAction(true)) {
                    this.switchUnit(GameCanvas.chosenWeaponClass + 1, 0);
                    GameCanvas.finished = this.flags[0];
                    break;
                }
                // With no direct input, tryAttack may still switch to the skill slot or to state
                // 23.
                this.tryAttack();
                break;
            }
            case 3: {
                // While following a held direction, down enters 23 and letting go returns to the
                // rest pose. Having no ground underneath (downTile below 3) overrides either with
                // the fall state 17.
                if (this.keyDown(true)) {
                    this.setState(23, 1);
                    break;
                }
                if (!this.keyLeftOrRight(true)) {
                    this.setState(GameCanvas.chosenWeaponClass, 1);
                }
                if (this.downTile < 3) {
                    this.setState(17, 1);
                }
                break;
            }
            case 4: {
                // Airborne states test, in this order, a ledge to grab (15), a wall ahead with up
                // held (18), then their own progression, so a ledge wins over a wall turn.
                if (this.hitTileWall()) {
                    this.setState(15, 1);
                    break;
                }
                if (this.hitWallAhead() && this.keyUp(true)) {
                    this.setState(18, 1);
                    GameCanvas.tryDamage(-1, -1);
                    break;
                }
                if (this.keyUp(true)) {
                    this.setState(5, 1);
                    break;
                }
                // With no key, the end of this animation leads to state 6.
                if (this.animEnded()) {
                    this.setState(6, 1);
                }
                break;
            }
            case 5: {
                if (this.hitTileWall()) {
                    this.setState(15, 1);
                    break;
                }
                if (this.hitWallAhead() && this.keyUp(true)) {
                    this.setState(18, 1);
                    GameCanvas.tryDamage(-1, -1);
                    break;
                }
                if (this.animEnded()) {
                    this.setState(7, 1);
                }
                break;
            }
            case 6: {
                if (this.hitTileWall()) {
                    this.setState(15, 1);
                    break;
                }
                if (this.hitWallAhead() && this.keyUp(true)) {
                    this.setState(18, 1);
                    GameCanvas.tryDamage(-1, -1);
                    break;
                }
                if (this.keyUp(true)) {
                    this.setState(5, 1);
                    break;
                }
                // Ground under the body (downTile 3 or more) ends the airborne state in the
                // landing state 8.
                if (this.downTile >= 3) {
                    this.setState(8, 1);
                    GameCanvas.tryDamage(-1, -1);
                }
                break;
            }
            case 7: {
                if (this.hitTileWall()) {
                    this.setState(15, 1);
                    break;
                }
                if (this.hitWallAhead() && this.keyUp(true)) {
                    this.setState(18, 1);
                    GameCanvas.tryDamage(-1, -1);
                    break;
                }
                if (this.downTile >= 3) {
                    this.setState(8, 1);
                    GameCanvas.tryDamage(-1, -1);
                }
                break;
            }
            case 8: {
                // After landing, a positive GameCanvas.cooldown returns to the rest pose. Zero or
                // below, which applyHit causes by subtracting damage, leads to 13.
                if (this.animEnded()) {
                    if (GameCanvas.cooldown > 0) {
                        this.setState(GameCanvas.chosenWeaponClass, 1);
                        break;
                    }
                    this.setState(13, 1);
                }
                break;
            }
            case 9:
            case 10:
            case 11:
            case 12: {
                // Hit reactions fall into 17 if the unit is knocked off the ground; otherwise they
                // finish like a landing.
                if (this.downTile < 3) {
                    this.setState(17, 1);
                    break;
                }
                if (this.animEnded()) {
                    if (GameCanvas.cooldown > 0) {
                        this.setState(GameCanvas.chosenWeaponClass, 1);
                        break;
                    }
                    this.setState(13, 1);
                }
                break;
            }
            case 13: {
                // Resetting a negative cooldown to 0 re-enables keyAction and the other
                // unlocked-input helpers, which refuse input while it is below 0.
                GameCanvas.cooldown = 0;
                if (this.animEnded()) {
                    this.setState(14, 1);
                    this.phase = 0;
                }
                break;
            }
            // Entering 14 sets phase 0, so the first tick after the animation ends starts
            // PurchaseManager.startPurchase(10) and moves to phase 1. animEnded stays latched, so
            // phase 1 is tested on the following ticks: back to the rest pose if cooldown became
            // positive, otherwise markGameOver and phase 2.
            case 14: {
                if (this.animEnded()) {
                    if (this.phase == 0) {
                        ++this.phase;
                        PurchaseManager.startPurchase(10);
                        break;
                    }
                    if (this.phase == 1) {
                        if (GameCanvas.cooldown > 0) {
                            this.setState(GameCanvas.chosenWeaponClass, 1);
                            this.phase = 0;
                            break;
                        }
                        GameCanvas.markGameOver();
                        this.phase = 2;
                    }
                }
                break;
            }
            case 15: {
                if (this.animEnded()) {
                    if (this.keyUp(true)) {
                        this.setState(16, 1);
                        GameCanvas.tryDamage(-1, -1);
                        break;
                    }
                    // Dropping from the hang adds 44 pixels to y (minus jumpVel) and moves x 12
                    // pixels against the facing, then falls in 17.
                    if (this.keyDown(true)) {
                        this.yFixed -= this.jumpVel << 8;
                        this.xFixed += (this.flags[0] ? 12 : -12) << 8;
                        this.setState(17, 1);
                        GameCanvas.tryDamage(-1, -1);
                    }
                }
                break;
            }
            case 16: {
                if (this.animEnded()) {
                    // After the climb the body moves 20 pixels in the facing direction (negative x
                    // when flags[0] is set) and lands in 8.
                    this.xFixed += (this.flags[0] ? -20 : 20) << 8;
                    this.setState(8, 1);
                }
                break;
            }
            case 17: {
                if (this.downTile >= 3) {
                    this.setState(8, 1);
                    GameCanvas.tryDamage(-1, -1);
                }
                break;
            }
            case 18: {
                if (this.animEnded()) {
                    // A finished wall turn reverses flags[0] and continues in state 5, now
                    // mirrored.
                    this.flip(!this.flags[0]);
                    this.setState(5, 1);
                }
                break;
            }
            case 19: {
                // State 19 lands into 20 and runs event 0; stepCommander state 11 waits for that
                // state 20.
                if (this.downTile >= 3) {
                    this.setState(20, 1);
                    GameCanvas.setEvent(0);
                }
                break;
            }
            case 21: {
                if (this.downTile < 3) {
                    this.setState(17, 1);
                }
                break;
            }
            case 22: {
                if (this.downTile < 3) {
                    this.setState(17, 1);
                }
                if (this.animEnded()) {
                    this.setState(GameCanvas.chosenWeaponClass, 1);
                }
                break;
            }
            case 23: {
                if (this.downTile < 3) {
                    this.setState(17, 1);
                    break;
                }
                if (this.animEnded()) {
                    this.setState(GameCanvas.chosenWeaponClass, 1);
                    // When this animation ends the rest pose is taken first. A widened upward
                    // probe follows; any negative n other than -1 only records upTile and never
                    // snaps. A solid tile overhead puts the unit straight back into 23.
                    this.probeVertical(-2, true);
                    if (this.upTile == 3) {
                        this.setState(23, 1);
                    }
                }
                break;
            }
            case 24:
            case 25: {
                if (this.animEnded()) {
                    // States 24 and 25 chain to 25 and 26. stepArcher state 0 holds still while
                    // the active unit is in 24-26.
                    this.setState(this.state + 1, 1);
                }
                break;
            }
            case 26: {
                // counter is compared before it is incremented, so event 20 runs once, on the tick
                // it moves from 20 to 21.
                if (this.counter++ == 20) {
                    GameCanvas.setEvent(20);
                }
                break;
            }
        }
    }
    
    /**
     * Checks the two skill inputs, then the down bits, and returns true once control or state has
     * changed so callers stop their own handling. A 0x200 press blocked by mode or rage still
     * skips the 0x80 test.
     */
    private boolean tryAttack() {
        // While charLevels[1] is 19, the rage gauge is refilled on every call.
        if (GameCanvas.charLevels[1] == 19) {
            GameCanvas.eventTimer2 = GameCanvas.maxRage;
        }
        if (this.key9(false)) {
            // Full rage (eventTimer2 equal to maxRage) with mode not already 1 starts slot 4 in
            // state 0. stepRageSkill later drains eventTimer2 and resets mode to 0.
            if (GameCanvas.mode != 1 && GameCanvas.eventTimer2 == GameCanvas.maxRage) {
                this.switchUnit(4, 0);
                GameCanvas.setState((byte)1);
                return true;
            }
        }
        else if (this.key7(false) && GameCanvas.mode != 2 && GameCanvas.eventTimer2 == GameCanvas.maxRage) {
            // A new 0x80 press starts slot 4 in state 3 and calls GameCanvas.setState(2).
            // spawnFollower(4) then places a unit from slots 6-10 in state 4, and stepPassive
            // keeps that unit on the active one while GameCanvas.mode is 2.
            this.switchUnit(4, 3);
            GameCanvas.setState((byte)2);
            this.spawnFollower(4, this.flags[0]);
            return true;
        }
        // The down bits send control back to slot 0 in state 23.
        if (this.keyDown(true)) {
            this.switchUnit(0, 23);
            return true;
        }
        return false;
    }
    
    /**
     * Runs kind 1. Each swing state either chains to state + 1 or ends by returning to slot 0. The
     * turn keys only update finished, which flip applies as the next swing starts.
     */
    private void stepSword() {
        GameCanvas.tickStatus();
        if (this.tryAttack()) {
            return;
        }
        if (this.keyLeft(true)) {
            GameCanvas.finished = true;
        }
        if (this.keyRight(true)) {
            GameCanvas.finished = false;
        }
        switch (this.state) {
            case 0:
            case 2:
            case 3:
            case 5: {
                // An action press counts only on a tick where GameCanvas.dirty shows a strike
                // landed. It is consumed, adds 2 rage and buffers the next swing.
                if (GameCanvas.dirty && this.keyAction(false)) {
                    GameCanvas.dirty = false;
                    GameCanvas.addRage(2);
                    this.triggered = true;
                }
                // At the end of swings 0, 2, 3 and 5 the buffer decides: chain to the next state
                // facing finished, or give control back to slot 0 state 0.
                if (this.animEnded()) {
                    if (this.triggered) {
                        this.flip(GameCanvas.finished);
                        this.setState(this.state + 1, 1);
                        this.triggered = false;
                        break;
                    }
                    this.switchUnit(0, 0);
                }
                break;
            }
            case 1: {
                // Swing 1 first needs ground under it, otherwise slot 0 takes over falling. It
                // then falls through to the always-chaining handling of 4 and 6.
                if (!this.probeVertical(1, true)) {
                    this.switchUnit(0, 17);
                    break;
                }
            }
            // falls through
            case 4:
            case 6: {
                if (GameCanvas.dirty && this.keyAction(false)) {
                    GameCanvas.dirty = false;
                    GameCanvas.addRage(2);
                    this.triggered = true;
                }
                // Swings 1, 4 and 6 chain at their end whether or not a press was buffered; 7 is
                // the last.
                if (this.animEnded()) {
                    this.flip(GameCanvas.finished);
                    this.setState(this.state + 1, 1);
                    this.triggered = false;
                }
                break;
            }
            case 7: {
                if (this.animEnded()) {
                    this.switchUnit(0, 0);
                }
                break;
            }
        }
    }
    
    /**
     * Same combo scheme as stepSword with three differences. An unbuffered swing ends in this
     * unit's state 9; state 7 leads through a shaking state 8; and 9 returns control to slot 0
     * state 1.
     */
    private void stepSpear() {
        GameCanvas.tickStatus();
        if (this.tryAttack()) {
            return;
        }
        if (this.keyLeft(true)) {
            GameCanvas.finished = true;
        }
        if (this.keyRight(true)) {
            GameCanvas.finished = false;
        }
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6: {
                if (GameCanvas.dirty && this.keyAction(false)) {
                    GameCanvas.dirty = false;
                    GameCanvas.addRage(2);
                    this.triggered = true;
                }
                if (this.animEnded()) {
                    if (this.triggered) {
                        this.flip(GameCanvas.finished);
                        this.setState(this.state + 1, 1);
                        this.triggered = false;
                        break;
                    }
                    this.setState(9, 1);
                }
                // Ground is checked on every tick after the animation test, so leaving a ledge
                // mid-swing hands over to slot 0 state 17.
                if (!this.probeVertical(1, true)) {
                    this.switchUnit(0, 17);
                }
                break;
            }
            case 3: {
                // State 3 buffers any action press without needing a landed strike, and it chains
                // to 4 either way.
                if (this.keyAction(false)) {
                    GameCanvas.addRage(2);
                    this.triggered = true;
                }
                if (this.animEnded()) {
                    this.flip(GameCanvas.finished);
                    this.setState(4, 1);
                    this.triggered = false;
                }
                if (this.downTile < 3) {
                    this.switchUnit(0, 17);
                }
                break;
            }
            case 7: {
                if (this.animEnded()) {
                    if (!this.probeVertical(1, true)) {
                        this.switchUnit(0, 17);
                        break;
                    }
                    this.setState(8, 1);
                    GameWorld.addShake(6);
                }
                break;
            }
            case 8: {
                if (this.animEnded()) {
                    this.setState(9, 1);
                }
                break;
            }
            case 9: {
                if (this.animEnded()) {
                    this.switchUnit(0, 1);
                }
                break;
            }
        }
    }
    
    /**
     * Kind 3. States 0-1 belong to the unit reached from slot 0, and states 2-3 to the units that
     * spawnCompanion launches.
     */
    private void stepBow() {
        GameCanvas.tickStatus();
        switch (this.state) {
            case 0: {
                // The end of state 0 launches a unit from followerIds and adds 2 rage. State 1
                // then plays out before slot 0 takes over in state 2.
                if (this.animEnded()) {
                    this.spawnCompanion(this.flags[0]);
                    this.setState(1, 1);
                    GameCanvas.addRage(2);
                }
                break;
            }
            case 1: {
                if (this.animEnded()) {
                    this.switchUnit(0, 2);
                }
                break;
            }
            case 2: {
                // A launched unit stays active inside the 128-pixel view from cameraX and turns
                // into state 3 when its last side probe found a solid tile on either side. Leaving
                // the view deactivates it, and checkHit also sets state 3 when it strikes a unit.
                if (this.xFixed >> 8 >= GameWorld.cameraX && this.xFixed >> 8 <= GameWorld.cameraX + 128) {
                    if (this.leftTile != 3 && this.rightTile != 3) {
                        break;
                    }
                    this.setState(3, 1);
                    break;
                }
                this.flags[3] = false;
                break;
            }
            case 3: {
                if (this.animEnded()) {
                    this.flags[3] = false;
                }
                break;
            }
        }
    }
    
    /**
     * Launches the first inactive slot of followerIds at 24 pixels above this unit (6144 >> 8),
     * facing b, in state 2, with flags[2] and flags[3] raised. If all three slots are active,
     * nothing is launched.
     */
    private void spawnCompanion(final boolean b) {
        for (int i = 0; i < 3; ++i) {
            final Unit unit = GameWorld.objects[this.followerIds[i]];
            if (!unit.flags[3]) {
                unit.flags[2] = true;
                unit.flags[3] = true;
                unit.xFixed = this.xFixed;
                unit.yFixed = this.yFixed - 6144;
                unit.flip(b);
                unit.setState(2, 1);
                break;
            }
        }
    }
    
    /**
     * States 0-2 drain eventTimer2 by 8 per tick while their animations play, with screen shakes
     * between stages. The end of 2 returns slot 0 to the rest pose, empties the gauge, resets mode
     * to 0 and moves eventFlags[2] from 4 to 5. State 3, entered through the 0x80 input, only
     * plays and returns.
     */
    private void stepRageSkill() {
        switch (this.state) {
            case 0: {
                GameCanvas.eventTimer2 -= 8;
                if (this.animEnded()) {
                    this.setState(1, 1);
                    GameWorld.addShake(4);
                    // Setting direction back to 0 lets the enemy routines act again after
                    // stepPlayer set it to 1.
                    GameCanvas.direction = 0;
                }
                break;
            }
            case 1: {
                GameCanvas.eventTimer2 -= 8;
                if (this.animEnded()) {
                    this.setState(2, 1);
                    GameWorld.addShake(6);
                }
                break;
            }
            case 2: {
                GameCanvas.eventTimer2 -= 8;
                if (this.animEnded()) {
                    this.switchUnit(0, GameCanvas.chosenWeaponClass);
                    GameCanvas.eventTimer2 = 0;
                    GameCanvas.mode = 0;
                    if (GameCanvas.eventFlags[2] == 4) {
                        GameCanvas.eventFlags[2] = 5;
                    }
                }
                break;
            }
            case 3: {
                if (this.animEnded()) {
                    this.switchUnit(0, GameCanvas.chosenWeaponClass);
                    GameCanvas.direction = 0;
                }
                break;
            }
        }
    }
    
    /**
     * Runs kind 5. State 0 reacts to GameCanvas.lastKey, which stepDefault sets to 0-3 while the
     * active unit stands in one of its zones and to -1 otherwise. State 2 opens the matching
     * screen, and the pairs 3/4-14, 7/8-13 and 10/11-12 swap poses as eventFlags[16], [15] and
     * [14] change.
     */
    private void stepMenu() {
        switch (this.state) {
            case 0: {
                // Every tick in state 0 calls tryDamage with 245 when lastKey is 0-3 and with 24
                // otherwise.
                switch (GameCanvas.lastKey) {
                    case 0: {
                        GameCanvas.tryDamage(245, -1);
                        break;
                    }
                    case 1: {
                        GameCanvas.tryDamage(245, -1);
                        break;
                    }
                    case 2: {
                        GameCanvas.tryDamage(245, -1);
                        break;
                    }
                    case 3: {
                        GameCanvas.tryDamage(245, -1);
                        break;
                    }
                    default: {
                        GameCanvas.tryDamage(24, -1);
                        break;
                    }
                }
                // For zones 1, 2 and 3 the first action press runs a one-time event instead and
                // returns, leaving state 0 unchanged. eventFlags[15] holds a pending event id and
                // becomes -1 once used; [16] and [14] stay 0 until their event has run.
                if (GameCanvas.lastKey >= 0 && this.keyAction(true)) {
                    switch (GameCanvas.lastKey) {
                        case 1: {
                            if (GameCanvas.eventFlags[15] >= 0) {
                                GameCanvas.setEvent(GameCanvas.eventFlags[15]);
                                GameCanvas.eventFlags[15] = -1;
                                return;
                            }
                            break;
                        }
                        case 2: {
                            if (GameCanvas.eventFlags[16] == 0) {
                                GameCanvas.setEvent(49);
                                GameCanvas.eventFlags[16] = 1;
                                return;
                            }
                            break;
                        }
                        case 3: {
                            if (GameCanvas.eventFlags[14] == 0) {
                                GameCanvas.setEvent(47);
                                GameCanvas.eventFlags[14] = 1;
                                return;
                            }
                            break;
                        }
                    }
                    // Otherwise the prompt is cleared and state 2 counts down to opening the
                    // screen.
                    GameCanvas.tryDamage(-1, -1);
                    this.setState(2, 1);
                    break;
                }
                // Held direction bits start walk state 1, facing them.
                if (this.keyLeftOrRight(true)) {
                    this.startWait(1, this.facingOffset);
                }
                break;
            }
            case 1: {
                if (!this.keyLeftOrRight(true)) {
                    this.setState(0, 1);
                }
                GameCanvas.tryDamage(-1, -1);
                break;
            }
            case 2: {
                // phase is compared before it is incremented. From phase 0, the ninth tick (8 to
                // 9) opens the screen for lastKey and the tenth (9 to 10) resets phase and returns
                // to state 0, so each screen opens once.
                if (this.phase++ > 7) {
                    if (this.phase > 9) {
                        this.phase = 0;
                        this.setState(0, 1);
                        break;
                    }
                    switch (GameCanvas.lastKey) {
                        case 0: {
                            cMIDlet.game.openSubScreen(0);
                            break;
                        }
                        case 1: {
                            // Zone 1 opens sub-screen 5 when the selected entry of bossDefeated is
                            // set, and the upgrade menu otherwise.
                            if (GameCanvas.bossDefeated[GameCanvas.selectedIndex]) {
                                cMIDlet.game.openSubScreen(5);
                                break;
                            }
                            cMIDlet.game.openUpgradeMenu();
                            break;
                        }
                        case 2: {
                            cMIDlet.game.openCraftMenu();
                            break;
                        }
                        case 3: {
                            cMIDlet.game.showHelp();
                            break;
                        }
                    }
                }
                break;
            }
            case 3:
            case 4: {
                if (GameCanvas.eventFlags[16] == 0) {
                    this.setState(14, 1);
                }
                break;
            }
            case 7:
            case 8: {
                if (GameCanvas.eventFlags[15] >= 0) {
                    this.setState(13, 1);
                }
                break;
            }
            case 9: {
                GameCanvas.tryDamage(-1, -1);
                break;
            }
            case 10:
            case 11: {
                if (GameCanvas.eventFlags[14] == 0) {
                    this.setState(12, 1);
                }
                break;
            }
            case 12: {
                if (GameCanvas.eventFlags[14] > 0) {
                    this.setState(11, 1);
                }
                break;
            }
            case 13: {
                if (GameCanvas.eventFlags[15] < 0) {
                    this.setState(8, 1);
                }
                break;
            }
            case 14: {
                if (GameCanvas.eventFlags[16] > 0) {
                    this.setState(4, 1);
                }
                break;
            }
        }
    }
    
    /**
     * Widened side probe on the side flags[0] selects, the left edge when set. A hit may snap x
     * and records leftTile or rightTile. The method also calls tryDamage(1, -1) on a hit and
     * tryDamage(-1, -1) otherwise.
     */
    private boolean hitWallAhead() {
        if ((this.probeHorizontal(-1, true) && this.flags[0]) || (this.probeHorizontal(1, true) && !this.flags[0])) {
            GameCanvas.tryDamage(1, -1);
            return true;
        }
        GameCanvas.tryDamage(-1, -1);
        return false;
    }
    
    /**
     * False when both limits are 0. Otherwise true at or beyond leftLimit while flags[0] is clear,
     * or at or beyond rightLimit while it is set; the walking routines turn round on true.
     */
    private boolean atLimit() {
        return (this.leftLimit != 0 || this.rightLimit != 0) && ((this.xFixed <= this.leftLimit && !this.flags[0]) || (this.xFixed >= this.rightLimit && this.flags[0]));
    }
    
    /**
     * Tests a point 16 pixels ahead of pixel x, toward larger x when b is true, against maxCameraX
     * + 128; otherwise toward smaller x against minCameraX. With maxCameraX 200 and x 310, the
     * point 326 falls short of 328, so the result is false.
     */
    private boolean pastEdge(final int n, final boolean b) {
        final int n2 = n + (b ? 16 : -16);
        return (n2 >= GameWorld.maxCameraX + 128 && b) || (n2 <= GameWorld.minCameraX && !b);
    }
    
    /**
     * The left-edge probe always runs first; the right-edge probe runs unless the left one already
     * answered. Both are widened, so each refreshes its tile field and may snap x.
     */
    private boolean wallAhead(final boolean b) {
        return (this.probeHorizontal(-1, true) && !b) || (this.probeHorizontal(1, true) && b);
    }
    
    /**
     * True once pixel x reaches the right edge of the current 128-pixel view, or falls to
     * minCameraX; scripted exits use it to deactivate.
     */
    private boolean outsideView(final int n) {
        return n >= GameWorld.cameraX + 128 || n <= GameWorld.minCameraX;
    }
    
    /**
     * True when probeAhead finds no ground 16 pixels ahead toward b, or a wall lies on flags[0]'s
     * side, or the point 16 pixels ahead passes the camera limits. Every caller passes flags[0]
     * for b.
     */
    private boolean blockedAhead(final boolean b) {
        return !this.probeAhead(b, 16) || this.wallAhead(this.flags[0]) || this.pastEdge(this.xFixed >> 8, this.flags[0]);
    }
    
    /**
     * Picks a walk length of randomInt(5) * 20 + 20 ticks, for example 60 when randomInt returns
     * 2.
     */
    private void resetWander() {
        this.wanderTimer = 0;
        this.wanderLimit = GameConstants.randomInt(5) * 20 + 20;
    }
    
    /**
     * Counts one tick and returns true, restarting the count, when the limit is reached.
     */
    private boolean wanderDone() {
        if (++this.wanderTimer >= this.wanderLimit) {
            this.wanderTimer = 0;
            return true;
        }
        return false;
    }
    
    // grabs a ledge in front when the wall there has a free tile above it
    private boolean hitTileWall() {
        // Only when the last side probe on the facing side (left for flags[0]) saw a solid tile.
        if ((this.leftTile != 3 && this.flags[0]) || (this.rightTile != 3 && !this.flags[0])) {
            return false;
        }
        // n is the tile column 15 pixels beyond the body edge on that side, and n2 the column next
        // to it toward the unit. n4 and n3 are the rows of the body's top and bottom.
        final int n = ((this.xFixed >> 8) + (this.flags[0] ? (this.hitbox[0] - 15) : (this.hitbox[2] + 15))) / TileMap.tileWidth;
        final int n2 = n + (this.flags[0] ? 1 : -1);
        final int n3 = ((this.yFixed >> 8) + this.hitbox[3]) / TileMap.tileHeight;
        final int n4 = ((this.yFixed >> 8) + this.hitbox[1]) / TileMap.tileHeight;
        // The scan starts one body height above the top, so top row 5 and bottom row 7 give rows
        // 3-7. Any solid tile in column n2 means the space next to the unit is blocked, so there
        // is no grab.
        for (int n5 = n4 - (n3 - n4); n5 <= n3; ++n5) {
            if (TileMap.getTileType(n2, n5) == 3) {
                return false;
            }
            if (TileMap.getTileType(n, n5) == 3) {
                // The first solid tile in column n counts only if it sits on the body's top row.
                // The unit is then snapped against that column with y one pixel above the tile
                // row. With 16-pixel tiles, x 100, hitbox[2] 8 and flags[0] clear, the column is
                // 123 / 16 = 7 and x becomes 7 * 16 - 1 = 111 pixels.
                if (n5 == n4) {
                    if (this.flags[0]) {
                        this.xFixed = (n + 1) * TileMap.tileWidth << 8;
                    }
                    else {
                        this.xFixed = n * TileMap.tileWidth - 1 << 8;
                    }
                    this.yFixed = n5 * TileMap.tileHeight - 1 << 8;
                    GameCanvas.tryDamage(13, -1);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    
    /**
     * Places the first inactive unit of slots 7-10 (6-10 when n is 4) at this position, facing b,
     * in state n. y moves by half of hitbox[1] because the shift is 7 rather than 8, so a top of
     * -40 puts it 20 pixels up. Kind 12 never spawns, and when every slot is busy nothing happens.
     */
    private void spawnFollower(final int n, final boolean b) {
        if (this.kind == 12) {
            return;
        }
        int i = 7;
        if (n == 4) {
            i = 6;
        }
        while (i <= 10) {
            final Unit unit = GameWorld.objects[i];
            if (!unit.flags[3]) {
                unit.flags[0] = b;
                unit.flags[1] = false;
                unit.flags[2] = true;
                unit.flags[3] = true;
                unit.xFixed = this.xFixed;
                unit.yFixed = this.yFixed + (this.hitbox[1] << 7);
                unit.setState(n, 1);
                break;
            }
            ++i;
        }
    }
    
    /**
     * Gives control to slot activeIndex in state n; if that slot is already active, only the state
     * changes. Otherwise the target copies all four flags, the position and facing, and this unit
     * is hidden with state set directly to -1, bypassing setState. Code after the call still runs
     * in the old unit, so callers stop right after it.
     */
    public void switchUnit(final int activeIndex, final int n) {
        if (GameCanvas.activeIndex == activeIndex) {
            this.setState(n, 1);
            return;
        }
        GameCanvas.activeIndex = activeIndex;
        // prevStep is set to the new index too, so a later tryFinish does not spend a tick
        // noticing the change.
        GameCanvas.prevStep = GameCanvas.activeIndex;
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        unit.flags[0] = this.flags[0];
        unit.flags[1] = this.flags[1];
        unit.flags[2] = this.flags[2];
        unit.flags[3] = this.flags[3];
        unit.xFixed = this.xFixed;
        unit.yFixed = this.yFixed;
        unit.facing = this.facing;
        unit.setState(n, 1);
        this.flags[2] = false;
        this.flags[3] = false;
        this.state = -1;
        this.trail.visible = false;
    }
    
    /**
     * Like switchUnit, but addressed by slot and without touching activeIndex. This unit hands
     * position, flags and facing to slot n in state n2 and hides itself; its flags[2] is left as
     * it was.
     */
    public void transferTo(final int n, final int n2) {
        if (this.slot == n) {
            this.setState(n2, 1);
            return;
        }
        final Unit unit = GameWorld.objects[n];
        unit.flags[0] = this.flags[0];
        unit.flags[1] = this.flags[1];
        unit.flags[2] = this.flags[2];
        unit.flags[3] = this.flags[3];
        unit.xFixed = this.xFixed;
        unit.yFixed = this.yFixed;
        unit.facing = this.facing;
        unit.setState(n2, 1);
        this.flags[3] = false;
        this.state = -1;
        this.trail.visible = false;
    }
    
    /**
     * States 0-3 play once and then deactivate. State 4, which tryAttack's spawnFollower(4) gives,
     * copies the active unit's position and flags[0] every tick and stops when GameCanvas.mode is
     * no longer 2.
     */
    public void stepPassive() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3: {
                if (this.animEnded) {
                    this.flags[3] = false;
                }
                break;
            }
            case 4: {
                this.flags[0] = unit.flags[0];
                this.xFixed = unit.xFixed;
                this.yFixed = unit.yFixed;
                if (GameCanvas.mode != 2) {
                    this.flags[3] = false;
                }
                break;
            }
        }
    }
    
    /**
     * Runs kind 23. On contact the effect for the current state is applied, then state 12 plays
     * and deactivates the unit at its end. State 12 has no effect case and is not restarted, so
     * touching the unit again does nothing.
     */
    public void useItem() {
        if (this.touchesPlayer()) {
            switch (this.state) {
                // State 0 fills rage, 1 heals half of getMaxHp, 2 heals all of it and 3 adds a
                // bonus charge; each also shows a reward text.
                case 0: {
                    GameCanvas.addRage(GameCanvas.maxRage);
                    GameCanvas.showReward("怒气药。\n怒气提升至全满，可以使用超必杀技。");
                    break;
                }
                case 1: {
                    GameCanvas.healHp(GameCanvas.getMaxHp() / 2);
                    GameCanvas.showReward("小生命药。\n生命值立即恢复50%。");
                    break;
                }
                case 2: {
                    GameCanvas.healHp(GameCanvas.getMaxHp());
                    GameCanvas.showReward("大生命药。\n生命值立即恢复100%。");
                    break;
                }
                case 3: {
                    GameCanvas.addBonusCharge();
                    GameCanvas.showReward("金创药。\n按0键使用，恢复生命值20%。");
                    break;
                }
                case 4: {
                    GameCanvas.recordUse(5);
                    break;
                }
                case 5: {
                    GameCanvas.recordUse(4);
                    break;
                }
                case 6: {
                    // State 6 passes target 0-3 unchanged to recordUse; loadState gives owned
                    // items this state with a random target.
                    switch (this.target) {
                        case 0: {
                            GameCanvas.recordUse(0);
                            break;
                        }
                        case 1: {
                            GameCanvas.recordUse(1);
                            break;
                        }
                        case 2: {
                            GameCanvas.recordUse(2);
                            break;
                        }
                        case 3: {
                            GameCanvas.recordUse(3);
                            break;
                        }
                    }
                    break;
                }
                case 7: {
                    // States 7, 8 and 9 map target 0-3 to item ids 1-4, 6-9 and 11-14, the same
                    // mapping itemAvailable uses. A target outside 0-3 grants nothing but still
                    // leads to state 12.
                    switch (this.target) {
                        case 0: {
                            GameCanvas.acquireItem(1);
                            break;
                        }
                        case 1: {
                            GameCanvas.acquireItem(2);
                            break;
                        }
                        case 2: {
                            GameCanvas.acquireItem(3);
                            break;
                        }
                        case 3: {
                            GameCanvas.acquireItem(4);
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    switch (this.target) {
                        case 0: {
                            GameCanvas.acquireItem(6);
                            break;
                        }
                        case 1: {
                            GameCanvas.acquireItem(7);
                            break;
                        }
                        case 2: {
                            GameCanvas.acquireItem(8);
                            break;
                        }
                        case 3: {
                            GameCanvas.acquireItem(9);
                            break;
                        }
                    }
                    break;
                }
                case 9: {
                    switch (this.target) {
                        case 0: {
                            GameCanvas.acquireItem(11);
                            break;
                        }
                        case 1: {
                            GameCanvas.acquireItem(12);
                            break;
                        }
                        case 2: {
                            GameCanvas.acquireItem(13);
                            break;
                        }
                        case 3: {
                            GameCanvas.acquireItem(14);
                            break;
                        }
                    }
                    break;
                }
                case 10: {
                    GameCanvas.acquireItem(15);
                    break;
                }
                case 11: {
                    GameCanvas.acquireItem(17);
                    break;
                }
            }
            if (this.state != 12) {
                this.setState(12, 1);
            }
        }
        if (this.state == 12 && this.animEnded()) {
            this.flags[3] = false;
        }
    }
    
    /**
     * Reports whether the item a pickup in states 7-11 grants is already owned, using useItem's id
     * mapping; other states and targets give false.
     */
    private boolean itemAvailable() {
        switch (this.state) {
            case 7: {
                switch (this.target) {
                    case 0: {
                        return GameCanvas.isOwned(1);
                    }
                    case 1: {
                        return GameCanvas.isOwned(2);
                    }
                    case 2: {
                        return GameCanvas.isOwned(3);
                    }
                    case 3: {
                        return GameCanvas.isOwned(4);
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 8: {
                switch (this.target) {
                    case 0: {
                        return GameCanvas.isOwned(6);
                    }
                    case 1: {
                        return GameCanvas.isOwned(7);
                    }
                    case 2: {
                        return GameCanvas.isOwned(8);
                    }
                    case 3: {
                        return GameCanvas.isOwned(9);
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 9: {
                switch (this.target) {
                    case 0: {
                        return GameCanvas.isOwned(11);
                    }
                    case 1: {
                        return GameCanvas.isOwned(12);
                    }
                    case 2: {
                        return GameCanvas.isOwned(13);
                    }
                    case 3: {
                        return GameCanvas.isOwned(14);
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 10: {
                return GameCanvas.isOwned(15);
            }
            case 11: {
                return GameCanvas.isOwned(17);
            }
        }
        return false;
    }
    
    /**
     * Box test of unit against the 128 by 160 pixel view at cameraX, cameraY; touching edges count
     * as overlap.
     */
    public boolean overlapsView(final Unit unit) {
        return (unit.xFixed >> 8) + unit.hitbox[0] <= GameWorld.cameraX + 128 && (unit.xFixed >> 8) + unit.hitbox[2] >= GameWorld.cameraX && (unit.yFixed >> 8) + unit.hitbox[1] <= GameWorld.cameraY + 160 && (unit.yFixed >> 8) + unit.hitbox[3] >= GameWorld.cameraY;
    }
    
    /**
     * Same test with the view grown by 64 pixels left and right and 80 above and below, a 256 by
     * 320 region.
     */
    public boolean overlapsWide(final Unit unit) {
        return (unit.xFixed >> 8) + unit.hitbox[0] <= GameWorld.cameraX + 128 + 64 && (unit.xFixed >> 8) + unit.hitbox[2] >= GameWorld.cameraX - 64 && (unit.yFixed >> 8) + unit.hitbox[1] <= GameWorld.cameraY + 160 + 80 && (unit.yFixed >> 8) + unit.hitbox[3] >= GameWorld.cameraY - 80;
    }
    
    /**
     * Runs one tick and returns true only if the unit was processed. It returns early when the
     * unit is inactive (flags[3] clear) or hidden (frame -1), when a kind of 5 or more lies
     * outside the widened view and mode is not 1, or while GameCanvas.busy is set.
     */
    public boolean update() {
        if (!this.flags[3]) {
            return false;
        }
        if (this.frame == -1) {
            return false;
        }
        if (this.kind >= 5 && this.mode != 1 && !this.overlapsWide(this)) {
            return false;
        }
        if (GameCanvas.busy) {
            return false;
        }
        if (this.waitTimer > 0) {
            --this.waitTimer;
        }
        // The listed kinds move before anything else, so a tick moves by the velocity left from
        // the previous tick. Kinds 6, 8, 10, 11, 16, 19 and 23 are not moved here.
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30: {
                this.move(false);
                break;
            }
        }
        // Acceleration is added after the move, and velY is capped at 4096, 16 pixels per tick.
        this.velX += this.accX;
        this.velY += this.accY;
        if (this.velY > 4096) {
            this.velY = 4096;
        }
        // Kinds 21, 22 and 28 move but have no step case here.
        switch (this.kind) {
            case 0: {
                this.stepPlayer();
                break;
            }
            case 1: {
                this.stepSword();
                break;
            }
            case 2: {
                this.stepSpear();
                break;
            }
            case 3: {
                this.stepBow();
                break;
            }
            case 4: {
                this.stepRageSkill();
                break;
            }
            case 5: {
                this.stepMenu();
                break;
            }
            case 6: {
                this.stepDefault();
                break;
            }
            case 7:
            case 14:
            case 20:
            case 24:
            case 25: {
                this.stepAi();
                break;
            }
            case 8: {
                this.stepPassive();
                break;
            }
            case 9: {
                this.stepCommander();
                break;
            }
            case 10: {
                this.stepDash();
                break;
            }
            case 11: {
                this.stepTrigger();
                break;
            }
            case 12: {
                this.stepAttack();
                break;
            }
            case 13: {
                this.stepArcher();
                break;
            }
            case 15: {
                this.stepFollow();
                break;
            }
            case 17: {
                this.stepCaptain();
                break;
            }
            case 18: {
                this.stepGuard();
                break;
            }
            case 19: {
                this.stepIdle();
                break;
            }
            case 23: {
                this.useItem();
                break;
            }
            case 26: {
                this.stepHunt();
                break;
            }
            case 27: {
                this.stepBoss();
                break;
            }
            case 29: {
                this.stepCharge();
                break;
            }
            case 30: {
                this.stepBossLate();
                break;
            }
        }
        return true;
    }
    
    /**
     * Tests the column at the body edge (b false) or one pixel beyond it (b true): the left edge
     * for n == -1, the right edge otherwise. Rows run from the bottom up to one pixel below the
     * top. Kind 15 never collides. The first solid tile (type 3) snaps x so the edge sits against
     * it, and the result is true.
     */
    public boolean probeHorizontal(final int n, boolean b) {
        if (this.kind == 15) {
            return false;
        }
        final int n2 = this.xFixed >> 8;
        int n3;
        if (n == -1) {
            n3 = n2 + this.hitbox[0];
            if (b) {
                --n3;
            }
        }
        else {
            n3 = n2 + this.hitbox[2];
            if (b) {
                ++n3;
            }
        }
        // Negative x maps to column -1, instead of rounding toward 0 with integer division.
        final int n4 = (n3 < 0) ? -1 : (n3 / TileMap.tileWidth);
        final int n5 = ((this.yFixed >> 8) + this.hitbox[1] + 1) / TileMap.tileHeight;
        final int n6 = ((this.yFixed >> 8) + this.hitbox[3]) / TileMap.tileHeight;
        int tileType = 0;
        for (int i = n6; i >= n5; --i) {
            tileType = TileMap.getTileType(n4, i);
            if (tileType != 3) {
                continue;
            }
            if (n == -1 || (n == 0 && this.flags[0])) {
                // Left hits put the left edge on the first pixel of the next column, and right
                // hits put the right edge on the last pixel before the hit column. With 16-pixel
                // tiles, hitbox[2] of 7 and a hit in column 6, x becomes 6 * 16 - 1 - 7 = 88
                // pixels.
                this.xFixed = (n4 + 1) * TileMap.tileWidth - this.hitbox[0] << 8;
            }
            else {
                this.xFixed = n4 * TileMap.tileWidth - 1 - this.hitbox[2] << 8;
            }
            b = true;
            break;
        }
        // b is also true when the caller asked for the widened probe
        if (b) {
            if (n == -1) {
                this.leftTile = tileType;
            }
            else if (n == 1) {
                this.rightTile = tileType;
            }
        }
        // Without a hit, tileType is the type of the last row scanned, the top one, and it is
        // stored only when the probe was widened.
        return tileType == 3;
    }
    
    /**
     * Vertical twin of probeHorizontal: n < 0 tests the row at or above the top edge, n > 0 the
     * row at or below the bottom, and 0 the row of the position itself, across every column the
     * body spans. Only n of exactly -1 or 1 snaps y; other values just record upTile or downTile.
     */
    public boolean probeVertical(final int n, boolean b) {
        if (this.kind == 15) {
            return false;
        }
        final int n2 = ((this.xFixed >> 8) + this.hitbox[0]) / TileMap.tileWidth;
        final int n3 = ((this.xFixed >> 8) + this.hitbox[2]) / TileMap.tileWidth;
        int n4 = this.yFixed >> 8;
        if (n < 0) {
            n4 += this.hitbox[1];
            if (b) {
                --n4;
            }
        }
        else if (n > 0) {
            n4 += this.hitbox[3];
            if (b) {
                ++n4;
            }
        }
        final int n5 = n4 / TileMap.tileHeight;
        int tileType = 0;
        for (int i = n2; i <= n3; ++i) {
            tileType = TileMap.getTileType(i, n5);
            // Tiles that do not block in the probed direction are skipped. With n == 0 nothing is
            // skipped, so the first column ends the scan.
            if ((n < 0 && tileType != 3) || (n > 0 && ((tileType < 3 && this.kind < 5) || (tileType != 3 && this.kind >= 5)))) {
                continue;
            }
            if (n == -1) {
                this.yFixed = (n5 + 1) * TileMap.tileHeight - this.hitbox[1] << 8;
            }
            else if (n == 1) {
                // A downward hit puts the bottom edge on the last pixel above the tile row. Row 10
                // with 16-pixel tiles and hitbox[3] of 0 gives y = 159 pixels.
                this.yFixed = n5 * TileMap.tileHeight - 1 - this.hitbox[3] << 8;
            }
            b = true;
            break;
        }
        if (b) {
            if (n < 0) {
                this.upTile = tileType;
            }
            else if (n > 0) {
                this.downTile = tileType;
            }
        }
        if (n == -1) {
            return tileType == 3;
        }
        return (tileType >= 3 && this.kind < 5) || (tileType == 3 && this.kind >= 5);
    }
    
    /**
     * Moves by velX and velY in sub-steps, probing tiles after each axis step. It returns false
     * only when nothing moved and b did not force a pass.
     */
    public boolean move(final boolean b) {
        if (!b && this.velX == 0 && this.velY == 0) {
            return false;
        }
        // split the step so that no sub-step skips a whole tile
        final int n = Math.max(Math.abs(this.velX / TileMap.tileWidth) >> 8, Math.abs(this.velY / TileMap.tileHeight) >> 8) + 1;
        // For example, velY 4096 (16 pixels) with 16-pixel tiles gives 4096 / 16 >> 8 = 1, so n =
        // 2 sub-steps of 2048, or 8 pixels each.
        int min = this.velX / n;
        int min2 = this.velY / n;
        // Tile fields start at -1 so the end of the method can tell which sides no probe reached
        // this tick.
        this.leftTile = -1;
        this.rightTile = -1;
        this.upTile = -1;
        this.downTile = -1;
        // For kinds above 5, horizontal motion is cancelled before any sub-step in two cases. With
        // flipEnabled: at a ledge while not moving vertically, at a wall, or at the camera edge.
        // With both limits positive: when the step would go further beyond a leash bound.
        if (this.kind >= 5 && this.kind != 5) {
            if (this.flipEnabled && ((!this.probeAhead(min > 0, 16) && min2 == 0) || this.wallAhead(this.flags[0]) || this.pastEdge(this.xFixed >> 8, min > 0))) {
                min = 0;
            }
            if (this.leftLimit > 0 && this.rightLimit > 0) {
                if (this.xFixed < this.leftLimit && min < 0) {
                    min = 0;
                }
                if (this.xFixed > this.rightLimit && min > 0) {
                    min = 0;
                }
            }
        }
        for (int i = 0; i < n; ++i) {
            this.xFixed += min;
            // The probe side follows the sign of velX even if the step was cancelled, so the unit
            // is still snapped out of walls. A hit drops the rest of the horizontal step.
            if (this.velX != 0) {
                final boolean hitX = (this.velX > 0) ? this.probeHorizontal(1, false) : this.probeHorizontal(-1, false);
                if (hitX) {
                    min = 0;
                }
            }
            this.yFixed += min2;
            if (this.velY != 0) {
                final boolean hitY = (this.velY > 0) ? this.probeVertical(1, false) : this.probeVertical(-1, false);
                if (hitY) {
                    min2 = 0;
                }
            }
        }
        // A blocked or zero vertical step clears velY. accY is cleared only when velY was
        // positive, so it stops on a block at larger y but is kept after a block at smaller y.
        if (min2 == 0) {
            if (this.velY > 0) {
                this.accY = 0;
            }
            this.velY = 0;
        }
        // Sides not probed during the sub-steps get a widened probe, skipping only the side the
        // unit moves away from. This fills the tile fields the step routines read on every moving
        // tick.
        if (this.leftTile == -1 && this.velX <= 0) {
            this.probeHorizontal(-1, true);
        }
        if (this.rightTile == -1 && this.velX >= 0) {
            this.probeHorizontal(1, true);
        }
        if (this.upTile == -1 && this.velY <= 0) {
            this.probeVertical(-1, true);
        }
        if (this.downTile == -1 && this.velY >= 0) {
            this.probeVertical(1, true);
        }
        return true;
    }
    
    /**
     * keyLeftRight, keyRightLeft, promptKey9 and keyUpDown need GameCanvas.pressedAny and ignore
     * cooldown, busy and inputLocked, so scripted scenes can lock normal input and still read
     * these prompts. Here b true reads the new-press bits keyBits and false the held bits.
     */
    private boolean keyLeftRight(final boolean b) {
        return GameCanvas.pressedAny && (((b ? GameCanvas.keyBits : GameCanvas.heldKeys) & 0x1010) != 0x0);
    }
    
    private boolean keyRightLeft(final boolean b) {
        return GameCanvas.pressedAny && (((b ? GameCanvas.keyBits : GameCanvas.heldKeys) & 0x2040) != 0x0);
    }
    
    /**
     * b is reversed here: true reads heldKeys.
     */
    private boolean promptKey9(final boolean b) {
        return GameCanvas.pressedAny && (((b ? GameCanvas.heldKeys : GameCanvas.keyBits) & 0x200) != 0x0);
    }
    
    private boolean keyUpDown(final boolean b) {
        return GameCanvas.pressedAny && (((b ? GameCanvas.keyBits : GameCanvas.heldKeys) & 0x404) != 0x0);
    }
    
    /**
     * keyAction and the helpers below refuse input while cooldown is negative, while busy is set,
     * or while inputLocked is set.
     */
    private boolean keyAction(final boolean b) {
        return GameCanvas.cooldown >= 0 && !GameCanvas.busy && !GameCanvas.inputLocked && (((b ? GameCanvas.keyBits : GameCanvas.heldKeys) & 0x4020) != 0x0);
    }
    
    private boolean keyDown(final boolean b) {
        return GameCanvas.cooldown >= 0 && !GameCanvas.busy && !GameCanvas.inputLocked && (((b ? GameCanvas.keyBits : GameCanvas.heldKeys) & 0x900) != 0x0);
    }
    
    private boolean keyUp(final boolean b) {
        return GameCanvas.cooldown >= 0 && !GameCanvas.busy && !GameCanvas.inputLocked && (((b ? GameCanvas.keyBits : GameCanvas.heldKeys) & 0x404) != 0x0);
    }
    
    private boolean keyLeft(final boolean b) {
        return GameCanvas.cooldown >= 0 && !GameCanvas.busy && !GameCanvas.inputLocked && (((b ? GameCanvas.keyBits : GameCanvas.heldKeys) & 0x1010) != 0x0);
    }
    
    private boolean keyRight(final boolean b) {
        return GameCanvas.cooldown >= 0 && !GameCanvas.busy && !GameCanvas.inputLocked && (((b ? GameCanvas.keyBits : GameCanvas.heldKeys) & 0x2040) != 0x0);
    }
    
    /**
     * 0x3050 is the union of the 0x1010 and 0x2040 masks. Unlike keyLeft, b true reads the held
     * bits here.
     */
    private boolean keyLeftOrRight(final boolean b) {
        return GameCanvas.cooldown >= 0 && !GameCanvas.busy && !GameCanvas.inputLocked && (((b ? GameCanvas.heldKeys : GameCanvas.keyBits) & 0x3050) != 0x0);
    }
    
    /**
     * As in keyLeftOrRight, b true reads the held bits; callers pass false for new presses.
     */
    private boolean key7(final boolean b) {
        return GameCanvas.cooldown >= 0 && !GameCanvas.busy && !GameCanvas.inputLocked && (((b ? GameCanvas.heldKeys : GameCanvas.keyBits) & 0x80) != 0x0);
    }
    
    private boolean key9(final boolean b) {
        return GameCanvas.cooldown >= 0 && !GameCanvas.busy && !GameCanvas.inputLocked && (((b ? GameCanvas.heldKeys : GameCanvas.keyBits) & 0x200) != 0x0);
    }
    
    /**
     * Mirrors the unit: flags[0], horizontal velocity and acceleration, and facing all change sign
     * together, and the body box is rebuilt. Nothing happens when b equals the current flags[0],
     * so repeated calls cannot negate twice.
     */
    public void flip(final boolean b) {
        if (this.flags[0] == b) {
            return;
        }
        this.flags[0] = b;
        this.velX = -this.velX;
        this.accX = -this.accX;
        this.facing = -this.facing;
        this.computeHitbox();
    }
    
    /**
     * Enters state and restarts its frame list. Bit 0 of n loads motion from anim.offsets, four
     * values per state: velX, velY, accX, accY, so state 2 reads offsets[8..11]. The x pair is
     * negated when flags[0] is set and the y pair when flags[1] is set. State -1 instead hides the
     * unit with frame and animIndex -1 and an empty body box.
     */
    void setState(final int state, final int n) {
        this.animEnded = false;
        this.state = state;
        if (this.state == -1) {
            final int n2 = -1;
            this.frame = n2;
            this.animIndex = n2;
            this.computeHitbox();
        }
        else {
            this.animIndex = 0;
            this.frameTick = 0;
            this.frame = this.anim.getPointX(this.state, this.animIndex);
            this.holdAtEnd = false;
            this.computeHitbox();
            if ((n & 0x1) > 0) {
                // The fixed mask 15 makes all four motion values load.
                final int n3 = 15;
                if ((n3 & 0x1) != 0x0) {
                    this.velX = this.anim.offsets[this.state * 4];
                    if (this.flags[0]) {
                        this.velX = -this.velX;
                    }
                }
                if ((n3 & 0x2) != 0x0) {
                    this.velY = this.anim.offsets[this.state * 4 + 1];
                    if (this.flags[1]) {
                        this.velY = -this.velY;
                    }
                }
                if ((n3 & 0x4) != 0x0) {
                    this.accX = this.anim.offsets[this.state * 4 + 2];
                    if (this.flags[0]) {
                        this.accX = -this.accX;
                    }
                }
                if ((n3 & 0x8) != 0x0) {
                    this.accY = this.anim.offsets[this.state * 4 + 3];
                    if (this.flags[1]) {
                        this.accY = -this.accY;
                    }
                }
            }
        }
    }
    
    /**
     * Rebuilds the body box from the frame table, which holds 8 signed bytes per frame: left, top,
     * right and bottom of the body, then the attack box. With flags[0] set the x edges swap and
     * change sign, so left -6 and right 10 become left -10 and right 6. Frame -1 or a missing
     * table leaves the box all zero.
     */
    int[] computeHitbox() {
        for (int i = 0; i < 4; ++i) {
            this.hitbox[i] = 0;
        }
        final byte[] frameTable = this.anim.frameTable;
        if (this.frame != -1 && frameTable != null) {
            // After masking, frame 3 reads bytes 24-31 of the table.
            this.frame &= 0xFF;
            this.hitbox[1] = frameTable[this.frame * 8 + 1];
            this.hitbox[3] = frameTable[this.frame * 8 + 3];
            if (this.flags[0]) {
                this.hitbox[0] = (byte)(-frameTable[this.frame * 8 + 2]);
                this.hitbox[2] = (byte)(-frameTable[this.frame * 8]);
            }
            else {
                this.hitbox[0] = frameTable[this.frame * 8];
                this.hitbox[2] = frameTable[this.frame * 8 + 2];
            }
        }
        return this.hitbox;
    }
    
    /**
     * True when the active unit is less than 192 pixels away horizontally.
     */
    boolean nearPlayer() {
        return Math.abs(this.xFixed - GameWorld.objects[GameCanvas.activeIndex].xFixed) >> 8 < 192;
    }
    
    /**
     * n is in fixed point, so callers pass pixels shifted by 8: 15360 means 60 pixels and 46080
     * means 180.
     */
    boolean withinDist(final int n) {
        return Math.abs(this.xFixed - GameWorld.objects[GameCanvas.activeIndex].xFixed) <= n;
    }
    
    /**
     * Vertical counterpart of withinDist; withinY(0) demands exactly the same y.
     */
    boolean withinY(final int n) {
        return Math.abs(this.yFixed - GameWorld.objects[GameCanvas.activeIndex].yFixed) <= n;
    }
    
    // true when there is solid ground i pixels ahead of the feet
    private boolean probeAhead(final boolean b, final int i) {
        // Looks one pixel below the feet, in the column i pixels beyond the body edge on side b
        // (larger x when true). Past the map's right end counts as no ground, and so does a tile
        // type below 3. A wall hit by the unwidened side probe, which may also snap x, counts as
        // blocked.
        int n = (this.yFixed >> 8) + this.hitbox[3];
        ++n;
        final int n3 = n / TileMap.tileHeight;
        int n4;
        if (!b) {
            n4 = ((this.xFixed >> 8) + this.hitbox[0] - i) / TileMap.tileWidth;
        }
        else {
            n4 = ((this.xFixed >> 8) + this.hitbox[2] + i) / TileMap.tileWidth;
            if ((this.xFixed >> 8) + this.hitbox[2] + i >= TileMap.mapWidth * TileMap.tileWidth) {
                return false;
            }
        }
        if (TileMap.getTileType(n4, n3) < 3) {
            return false;
        }
        final boolean b2 = b ? this.probeHorizontal(1, false) : this.probeHorizontal(-1, false);
        if (b2) {
            return false;
        }
        return true;
    }
    
    /**
     * Runs kind 6, which paint never draws: invisible zones and triggers keyed by state. States
     * 0-2 set GameCanvas.lastKey for stepMenu, 3 changes page, 4 shows a prompt, and 5-9 gate
     * scenes and enemy waves through the inRangeOf and tryFinish handshake.
     */
    public void stepDefault() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        switch (this.state) {
            case 0: {
                // Skipped while the active unit is in state 9.
                if (unit.state == 9) {
                    break;
                }
                // On first contact (phase -1) the zone sets a menu unit's pose and lastKey: target
                // 0 uses objects[1] state 6 and key 0, any other target objects[2] state 11 and
                // key 3. phase 0 stops repeats, and leaving restores the pose, sets lastKey to -1
                // and resets the pager.
                if (this.touchesPlayer()) {
                    if (this.target == 0) {
                        if (this.phase == -1) {
                            GameWorld.objects[1].setState(6, 1);
                            GameCanvas.lastKey = 0;
                            ++this.phase;
                        }
                        break;
                    }
                    if (this.phase == -1) {
                        GameWorld.objects[2].setState(11, 1);
                        GameCanvas.lastKey = 3;
                        ++this.phase;
                    }
                    break;
                }
                if (this.phase == 0) {
                    if (this.target == 0) {
                        GameWorld.objects[1].setState(5, 1);
                    }
                    else {
                        GameWorld.objects[2].setState(10, 1);
                    }
                    this.phase = -1;
                    GameCanvas.lastKey = -1;
                    GameData2.resetPager();
                }
                break;
            }
            case 1: {
                if (unit.state == 9) {
                    break;
                }
                if (this.touchesPlayer()) {
                    if (this.phase == -1) {
                        GameWorld.objects[3].setState(8, 1);
                        GameCanvas.lastKey = 1;
                        ++this.phase;
                    }
                    break;
                }
                if (this.phase == 0) {
                    GameWorld.objects[3].setState(7, 1);
                    this.phase = -1;
                    GameCanvas.lastKey = -1;
                    GameData2.resetPager();
                }
                break;
            }
            case 2: {
                if (unit.state == 9) {
                    break;
                }
                if (this.touchesPlayer()) {
                    if (this.phase == -1) {
                        GameWorld.objects[4].setState(4, 1);
                        GameCanvas.lastKey = 2;
                        ++this.phase;
                    }
                    break;
                }
                if (this.phase == 0) {
                    GameWorld.objects[4].setState(3, 1);
                    this.phase = -1;
                    GameCanvas.lastKey = -1;
                    GameData2.resetPager();
                }
                break;
            }
            case 3: {
                // Contact while the camera is not locked stores target as the new page index and
                // raises busy2. The zone deactivates so it fires once.
                if (this.touchesPlayer() && !GameWorld.cameraLocked) {
                    this.flags[3] = false;
                    GameCanvas.pageIndex = this.target;
                    GameCanvas.busy2 = true;
                }
                break;
            }
            case 4: {
                // When an active unit in a state below 4 touches the zone and faces the same way
                // (equal flags[0]), prompt target is shown and phase 1 is armed; otherwise the
                // prompt is cleared. Once armed, an overlap of this unit's attack box with the
                // active unit clears it again.
                if (unit.state < 4 && this.touchesPlayer()) {
                    if (unit.flags[0] == this.flags[0]) {
                        GameCanvas.tryDamage(this.target, -1);
                        this.phase = 1;
                        break;
                    }
                    GameCanvas.tryDamage(-1, -1);
                    break;
                }
                if (this.phase == 1 && unit.collidesWith(this)) {
                    GameCanvas.tryDamage(-1, -1);
                    this.phase = 0;
                }
                break;
            }
            case 5: {
                // Needs slot 0 active in a state below 4, within 180 pixels horizontally (46080)
                // and 100 pixels vertically (25600). inRangeOf comes last so input is locked only
                // when the other tests pass; it needs two calls on a still camera before it
                // answers true.
                if (GameCanvas.activeIndex == 0 && unit.state < 4 && this.withinDist(46080) && this.withinY(25600) && this.inRangeOf(this.slot)) {
                    unit.switchUnit(0, GameCanvas.chosenWeaponClass);
                    this.setState(6, 1);
                    if (this.target > 0) {
                        GameCanvas.setEvent(this.target);
                    }
                }
                break;
            }
            case 6: {
                // Waits for tryFinish, which unlocks input. It then puts slot 0 into state 21 when
                // spawnArgs[0] is 0, runs event spawnCount if positive, and deactivates.
                if (this.tryFinish()) {
                    if (this.spawnArgs[0] == 0) {
                        unit.switchUnit(0, 21);
                    }
                    if (this.spawnCount > 0) {
                        GameCanvas.setEvent(this.spawnCount);
                    }
                    this.flags[3] = false;
                }
                break;
            }
            case 7: {
                // Fires when the active unit is within 32 pixels and at most 100 pixels to the
                // zone's left (xFixed - unit.xFixed in 0..25600).
                if (this.withinDist(8192) && this.xFixed - unit.xFixed <= 25600 && this.xFixed - unit.xFixed >= 0) {
                    for (int i = 1; i <= this.spawnCount; ++i) {
                        GameWorld.objects[this.slot + i].flags[3] = true;
                        // Layout 0 alternates sides: odd i goes to cameraX + 16i with flags[0]
                        // set, even i to cameraX + 128 - 16i. With spawnCount 3, slot+1 lands at
                        // +16, slot+2 at +96 and slot+3 at +48. Layout 1 lines them up past the
                        // right view edge in 8-pixel steps.
                        if (this.spawnArgs[1] == 0) {
                            final int n = i % 2;
                            GameWorld.objects[this.slot + i].flags[0] = (n == 1);
                            GameWorld.objects[this.slot + i].xFixed = ((n == 1) ? (GameWorld.cameraX + i * 16 << 8) : (GameWorld.cameraX + 128 - i * 16 << 8));
                        }
                        else if (this.spawnArgs[1] == 1) {
                            GameWorld.objects[this.slot + i].flags[0] = false;
                            GameWorld.objects[this.slot + i].xFixed = GameWorld.cameraX + 128 + i * 8 << 8;
                        }
                        // A positive spawnArgs[0] leashes each spawned unit to the current view.
                        // After the loop it adds spawnCount to enemyCount and calls setBounds(-1,
                        // -1); defeated enemies count enemyCount down and clear the bounds at
                        // zero.
                        if (this.spawnArgs[0] > 0) {
                            GameWorld.objects[this.slot + i].leftLimit = GameWorld.cameraX << 8;
                            GameWorld.objects[this.slot + i].rightLimit = GameWorld.cameraX + 128 << 8;
                        }
                    }
                    if (this.target > 0) {
                        GameCanvas.setEvent(this.target);
                    }
                    if (this.spawnArgs[0] > 0) {
                        GameCanvas.enemyCount += this.spawnCount;
                        GameWorld.setBounds(-1, -1);
                    }
                    // spawnPairs holds two (slot, state) pairs, at indexes 0-1 and 2-3.
                    for (int j = 0; j < 4; j += 2) {
                        if (this.spawnPairs[j] > 0) {
                            GameWorld.objects[this.spawnPairs[j]].flags[3] = true;
                            GameWorld.objects[this.spawnPairs[j]].setState(this.spawnPairs[j + 1], 1);
                        }
                    }
                    // An active unit held in state 21 gets its rest pose back.
                    if (unit.state == 21) {
                        unit.switchUnit(0, GameCanvas.chosenWeaponClass);
                    }
                    this.flags[3] = false;
                }
                break;
            }
            case 8: {
                // While target > 0, the handshake runs every tick. target 2 activates slot + 1 and
                // target 1 with spawnCount 1 activates slot - 1, each decrementing target and
                // deactivating this unit. spawnCount 0 just clears target; otherwise tryFinish
                // decides.
                if (this.target > 0) {
                    if (this.inRangeOf(this.slot)) {
                        if (this.target == 2) {
                            GameWorld.objects[this.slot + 1].flags[3] = true;
                            --this.target;
                            this.flags[3] = false;
                            break;
                        }
                        if (this.target == 1 && this.spawnCount == 1) {
                            GameWorld.objects[this.slot - 1].flags[3] = true;
                            --this.target;
                            this.flags[3] = false;
                            break;
                        }
                        if (this.spawnCount == 0) {
                            this.target = 0;
                            break;
                        }
                        if (this.tryFinish()) {
                            this.target = 0;
                            this.flags[3] = false;
                        }
                    }
                    break;
                }
                if (this.tryFinish()) {
                    this.flags[3] = false;
                }
                break;
            }
            case 9: {
                // On the first approach within 60 pixels this sets bounds, arms counter 1 and
                // resets eventFlags[7]. Contact with counter 1 locks input behind pressedAny,
                // brings slot + 1 in at 80 pixels left of the camera and runs event 27. stepGuard
                // moves the flag to 1 and stepAi to 2.
                if (this.touchesPlayer()) {
                    if (this.counter == 1) {
                        unit.switchUnit(0, GameCanvas.chosenWeaponClass);
                        GameCanvas.inputLocked = true;
                        GameCanvas.pressedAny = true;
                        GameWorld.objects[this.slot + 1].flags[3] = true;
                        GameWorld.objects[this.slot + 1].xFixed = GameWorld.cameraX - 80 << 8;
                        GameCanvas.tryDamage(1, -1);
                        GameCanvas.setEvent(27);
                        this.counter = 2;
                    }
                }
                else if (this.withinDist(15360) && this.counter == 0) {
                    GameWorld.setBounds(-1, -1);
                    this.counter = 1;
                    GameCanvas.eventFlags[7] = 0;
                }
                // At eventFlags[7] == 2, with the active unit below state 4, that unit is turned,
                // slots 13, 16 and 17 are activated, the flag becomes 3 and this zone deactivates.
                if (GameCanvas.eventFlags[7] == 2 && unit.state < 4) {
                    unit.flip(true);
                    GameWorld.objects[13].flags[3] = true;
                    GameWorld.objects[16].flags[3] = true;
                    GameWorld.objects[17].flags[3] = true;
                    GameCanvas.eventFlags[7] = 3;
                    this.flags[3] = false;
                }
                break;
            }
        }
    }
    
    /**
     * Two-tick handshake that always sets inputLocked. The first call with a new key stores it in
     * prevStep and answers false; later calls with the same key answer true once cameraMoving is
     * false.
     */
    private boolean inRangeOf(final int prevStep) {
        GameCanvas.inputLocked = true;
        if (GameCanvas.prevStep != prevStep) {
            GameCanvas.prevStep = prevStep;
        }
        else if (!GameCanvas.cameraMoving) {
            return true;
        }
        return false;
    }
    
    /**
     * Same handshake keyed by activeIndex. It answers true, and clears inputLocked, on a call that
     * finds prevStep already equal to activeIndex and the camera still. Because inRangeOf stores a
     * slot in prevStep, the first tryFinish after it usually spends one tick resetting.
     */
    private boolean tryFinish() {
        if (GameCanvas.prevStep != GameCanvas.activeIndex) {
            GameCanvas.prevStep = GameCanvas.activeIndex;
        }
        else if (!GameCanvas.cameraMoving) {
            GameCanvas.inputLocked = false;
            return true;
        }
        return false;
    }
    
    /**
     * Kind 15 never collides with tiles in either probe. Its attack box damages the active unit
     * unless slot 4 is active, or slot 0 is in states 9-14, 16, 19 or 22.
     */
    public void stepFollow() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (unit.collidesWith(this) && GameCanvas.activeIndex != 4 && (GameCanvas.activeIndex != 0 || ((unit.state < 9 || unit.state > 14) && unit.state != 16 && unit.state != 22 && unit.state != 19))) {
            // A unit hanging in state 15 is first dropped with the same 44- and 12-pixel offsets
            // as stepPlayer's drop, unless applyHit's cooldown2 is still running.
            if (GameCanvas.cooldown2 == 0 && unit.state == 15) {
                unit.yFixed -= unit.jumpVel << 8;
                unit.xFixed += (unit.flags[0] ? 12 : -12) << 8;
            }
            unit.applyHit(GameCanvas.enemyAttack(false), unit.xFixed < this.xFixed, false);
            GameCanvas.tryDamage(-1, -1);
        }
        switch (this.state) {
            // States 0-2 and 3-5 form two loops: 0, 1, 3 and 4 advance, while 2 and 5 go back two.
            case 0:
            case 1:
            case 3:
            case 4: {
                if (this.animEnded()) {
                    this.setState(this.state + 1, 1);
                }
                break;
            }
            case 2:
            case 5: {
                if (this.animEnded()) {
                    this.setState(this.state - 2, 1);
                }
                break;
            }
            case 7:
            // Patrol states turn at the leash. flipEnabled is cleared so move does not stop them
            // at ledges or walls.
            case 11: {
                this.flipEnabled = false;
                if (this.atLimit()) {
                    this.flip(!this.flags[0]);
                }
                break;
            }
            case 9: {
                // States 9 and 10 swap every 10 ticks; phase counts ticks, not animation passes.
                ++this.phase;
                if (this.phase >= 10) {
                    this.setState(10, 1);
                    this.phase = 0;
                }
                break;
            }
            case 10: {
                ++this.phase;
                if (this.phase >= 10) {
                    this.setState(9, 1);
                    this.phase = 0;
                }
                break;
            }
        }
    }
    
    /**
     * True when the active unit is within i pixels horizontally and j pixels vertically, in front
     * of this unit and in a state canAct allows; j of 0 means the same y.
     */
    private boolean probeRange(final int i, final int j) {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        return this.withinDist(i << 8) && this.withinY(j << 8) && this.isFacing(unit) && this.canAct(unit);
    }
    
    /**
     * With flags[0] set the other unit must have a larger x; with it clear, an equal or smaller x.
     */
    private boolean isFacing(final Unit unit) {
        return (this.xFixed - unit.xFixed < 0) ? this.flags[0] : (!this.flags[0]);
    }
    
    /**
     * For slot 0 it refuses states 9-19 and 22; for other slots it refuses only slot 4. Enemies
     * skip contact damage and attack choices while it is false.
     */
    private boolean canAct(final Unit unit) {
        if (GameCanvas.activeIndex == 0) {
            return (unit.state < 9 || unit.state > 19) && unit.state != 22;
        }
        return GameCanvas.activeIndex != 4;
    }
    
    /**
     * Shared routine for kinds 7, 14, 20, 24 and 25. State 0 waits and picks attacks, 1 walks, 2
     * and 13 attack, 3 is hit stun, 4-8 are knockback and landing, 9 is down, 10-12 recover or
     * respawn, and 14-15 are a grab the active unit can break.
     */
    private void stepAi() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (unit.collidesWith(this) && this.canAct(unit)) {
            // The third argument of applyHit selects the variant reaction state; here it is true
            // only for kind 14 in state 15 on page 8.
            if (GameCanvas.pageIndex == 8 && this.kind == 14 && this.state == 15) {
                unit.applyHit(GameCanvas.enemyAttack(false), unit.xFixed < this.xFixed, true);
            }
            else {
                unit.applyHit(GameCanvas.enemyAttack(false), unit.xFixed < this.xFixed, false);
            }
        }
        int n = 0;
        int n2 = 0;
        // n is the attack range and n2 the turn-to-face range, in pixels, per kind.
        switch (this.kind) {
            case 7:
            case 14:
            case 24: {
                n = 36;
                n2 = 72;
                break;
            }
            case 20: {
                n = 100;
                n2 = 100;
                break;
            }
            case 25: {
                n = 72;
                n2 = 100;
                break;
            }
        }
        switch (this.state) {
            case 0: {
                // Idle does nothing while input is locked or while the active unit is 192 pixels
                // or more away.
                if (GameCanvas.inputLocked || !this.nearPlayer()) {
                    break;
                }
                this.pushPlayer();
                // Decisions wait for a tick with no strike taken, direction 0, and the idle
                // animation finished once (animEnded then stays true).
                if (!this.checkHit(unit) && GameCanvas.direction == 0 && this.animEnded()) {
                    // Each qualifying tick in attack range adds to counter. On the seventh it
                    // attacks: state 2 when randomInt(10) returns 0-3, otherwise 13.
                    if (this.probeRange(n, 0)) {
                        ++this.counter;
                        if (this.counter > 6) {
                            if (GameConstants.randomInt(10) <= 3) {
                                this.setState(2, 1);
                            }
                            else {
                                this.setState(13, 1);
                            }
                            this.counter = 0;
                        }
                        break;
                    }
                    // Within turn range at the same y but facing away, the unit turns. Otherwise
                    // phase counts 7 idle ticks before a walk of random length.
                    if (this.withinDist(n2 << 8) && this.withinY(0) && this.canAct(unit) && !this.isFacing(unit)) {
                        this.flip(!this.flags[0]);
                        break;
                    }
                    ++this.phase;
                    if (this.phase > 6) {
                        this.setState(1, 1);
                        this.phase = 0;
                        this.resetWander();
                    }
                }
                break;
            }
            case 1: {
                if (GameCanvas.inputLocked) {
                    this.setState(0, 1);
                    break;
                }
                if (this.nearPlayer()) {
                    this.pushPlayer();
                    if (!this.checkHit(unit)) {
                        if (GameCanvas.direction != 0) {
                            this.setState(0, 1);
                            break;
                        }
                        if (this.probeRange(n, 0)) {
                            this.setState(0, 1);
                            break;
                        }
                        if (this.withinDist(n2 << 8) && this.withinY(0) && this.canAct(unit)) {
                            if (!this.isFacing(unit)) {
                                this.flip(!this.flags[0]);
                            }
                            break;
                        }
                        // Walking continues while the way ahead is clear, wander time is left and
                        // the leash is not reached; otherwise the unit turns and idles.
                        if (!this.blockedAhead(this.flags[0]) && !this.wanderDone() && !this.atLimit()) {
                            break;
                        }
                        this.flip(!this.flags[0]);
                        this.setState(0, 1);
                    }
                }
                break;
            }
            case 2: {
                this.pushPlayer();
                this.checkHit(unit);
                if (this.animEnded()) {
                    // Kind 25 follows its attack with the charge in state 14.
                    if (this.kind == 25) {
                        this.setState(14, 1);
                        break;
                    }
                    this.setState(0, 1);
                }
                break;
            }
            case 3: {
                // Stun ends on the 11th tick without a new strike, or at once when hit points are
                // gone; 0 or less leads to the fall state 4.
                if (!this.checkHit(unit) && (++this.tickCount > 10 || this.target <= 0)) {
                    if (this.target <= 0) {
                        this.setState(4, 1);
                    }
                    else {
                        this.setState(0, 1);
                    }
                    this.tickCount = 0;
                }
                break;
            }
            case 4: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(5, 1);
                }
                break;
            }
            case 5: {
                this.checkHit(unit);
                // Knockback ends on ground, meaning downTile 3 or more.
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 6: {
                if (this.animEnded()) {
                    this.setState(9, 1);
                }
                break;
            }
            case 7: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(5, 1);
                }
                break;
            }
            case 8: {
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 9: {
                if (this.animEnded) {
                    // At 0 or fewer hit points the unit gives experience. With respawns left
                    // (spawnCount) it returns with full hit points at the view edge picked by a
                    // random flip, through states 11 and 12. Otherwise it deactivates and, if
                    // spawnArgs[1] is positive, decrements GameCanvas.enemyCount and clears the
                    // bounds at 0.
                    if (this.target <= 0) {
                        GameCanvas.addExp(false);
                        if (this.spawnCount > 0) {
                            --this.spawnCount;
                            this.target = GameCanvas.enemyMaxHp(false);
                            this.flip(GameConstants.randomInt(2) == 1);
                            this.xFixed = (this.flags[0] ? (GameWorld.cameraX << 8) : (GameWorld.cameraX + 128 << 8));
                            this.setState(11, 1);
                            break;
                        }
                        this.trail.visible = false;
                        this.flags[3] = false;
                        this.flags[2] = false;
                        if (this.spawnArgs[1] > 0) {
                            --GameCanvas.enemyCount;
                            if (GameCanvas.enemyCount == 0) {
                                GameWorld.clearBounds();
                            }
                        }
                        break;
                    }
                    this.setState(10, 1);
                }
                break;
            }
            case 10: {
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 11: {
                if (this.animEnded()) {
                    this.setState(12, 1);
                }
                break;
            }
            case 12: {
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 13: {
                this.pushPlayer();
                if (!this.checkHit(unit) && this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 14: {
                // Kind 25 charges until it is blocked or leashed, or until counter passes 50; the
                // test comes before the increment, so that is the 52nd tick from 0. It then idles.
                if (this.kind == 25) {
                    this.checkHit(unit);
                    if (!this.blockedAhead(this.flags[0]) && !this.atLimit()) {
                        if (this.counter++ > 50) {
                            this.setState(0, 1);
                            this.counter = 0;
                        }
                        break;
                    }
                    this.setState(0, 1);
                    this.flip(!this.flags[0]);
                    this.counter = 0;
                    break;
                }
                // Other kinds grab when within 60 pixels at the same y. They face the unit, enter
                // 15 and show prompt 2 or 4, depending on the active unit's flags[0].
                if (this.withinDist(15360) && this.withinY(0)) {
                    if (!this.isFacing(unit)) {
                        this.flip(!this.flags[0]);
                    }
                    this.setState(15, 1);
                    if (!unit.flags[0]) {
                        GameCanvas.tryDamage(2, -1);
                        break;
                    }
                    GameCanvas.tryDamage(4, -1);
                }
                break;
            }
            case 15: {
                // The grab can be broken once per grab (phase 0 to 1) by holding the direction
                // away from the active unit's facing while mode is 0. In the scene where
                // eventFlags[7] is 1, the pressedAny helpers are used instead and the flag moves
                // to 2; the animation end also moves 1 to 2.
                if (this.phase <= 0 && GameCanvas.mode == 0 && ((this.keyLeft(false) && !unit.flags[0]) || (this.keyRight(false) && unit.flags[0]))) {
                    unit.switchUnit(0, 22);
                    GameCanvas.tryDamage(-1, -1);
                    this.phase = 1;
                }
                if (GameCanvas.eventFlags[7] == 1 && ((this.keyLeftRight(false) && !unit.flags[0]) || (this.keyRightLeft(false) && unit.flags[0]))) {
                    unit.switchUnit(0, 22);
                    GameCanvas.tryDamage(-1, -1);
                    GameCanvas.eventFlags[7] = 2;
                }
                if (this.animEnded()) {
                    this.phase = 0;
                    this.setState(0, 1);
                    GameCanvas.tryDamage(-1, -1);
                    if (GameCanvas.eventFlags[7] == 1) {
                        GameCanvas.eventFlags[7] = 2;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Turns this unit into kind n2 with its sprite set and starts state n3, unless randomInt(100)
     * returns less than n. With n = 30, results 0-29 leave it unchanged.
     */
    private void startAction(final int n, final int n2, final int n3) {
        if (GameConstants.randomInt(100) < n) {
            return;
        }
        this.kind = n2;
        this.anim = GameWorld.sprites[this.kind];
        this.setState(n3, 1);
    }
    
    private void stepDash() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        switch (this.state) {
            case 0: {
                // Kind 10 catches the active unit on contact unless slot 0 is in states 4-8 or 17.
                // It puts that unit into state 11, shows prompt 2 or 4, runs event 8 the first
                // time (eventFlags[3]) and locks input behind pressedAny.
                if (this.touchesPlayer() && (GameCanvas.activeIndex != 0 || ((unit.state < 4 || unit.state > 8) && unit.state != 17))) {
                    this.setState(1, 1);
                    unit.switchUnit(0, 11);
                    if (!unit.flags[0]) {
                        GameCanvas.tryDamage(2, -1);
                    }
                    else {
                        GameCanvas.tryDamage(4, -1);
                    }
                    if (GameCanvas.eventFlags[3] == 0) {
                        GameCanvas.setEvent(8);
                        GameCanvas.eventFlags[3] = 1;
                    }
                    GameCanvas.inputLocked = true;
                    GameCanvas.pressedAny = true;
                }
                break;
            }
            case 1: {
                // While phase is negative, holding the direction away from the active unit's
                // facing sends it to state 22. phase then counts up, so from -1 one escape is
                // accepted.
                if (this.phase < 0 && ((this.keyLeftRight(false) && !unit.flags[0]) || (this.keyRightLeft(false) && unit.flags[0]))) {
                    unit.switchUnit(0, 22);
                    ++this.phase;
                }
                if (this.animEnded()) {
                    this.setState(2, 1);
                }
                break;
            }
            case 2: {
                // During state 2, contact deals damage and ends the tick. The animation end clears
                // the prompt, deactivates the unit and unlocks input.
                if (unit.collidesWith(this) && this.canAct(unit)) {
                    unit.applyHit(GameCanvas.enemyAttack(false), !this.flags[0], false);
                    break;
                }
                if (this.phase < 0 && ((this.keyLeftRight(false) && !unit.flags[0]) || (this.keyRightLeft(false) && unit.flags[0]))) {
                    unit.switchUnit(0, 22);
                    ++this.phase;
                }
                if (this.animEnded()) {
                    GameCanvas.tryDamage(-1, -1);
                    this.flags[3] = false;
                    GameCanvas.pressedAny = false;
                    GameCanvas.inputLocked = false;
                }
                break;
            }
        }
    }
    
    /**
     * Kind 26 waits until the active unit is within 30 pixels horizontally, at a larger y and
     * within 200 pixels vertically. It then shakes, drops in state 2 with contact damage, and
     * deactivates after its landing animation.
     */
    public void stepHunt() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        switch (this.state) {
            case 0: {
                if (this.withinDist(7680) && unit.yFixed > this.yFixed && this.withinY(51200)) {
                    GameWorld.addShake(6);
                    this.setState(1, 1);
                }
                break;
            }
            case 1: {
                // phase grows on every tick after the first pass of the animation, because
                // animEnded stays latched. Once it passes 12, the drop starts.
                if (this.animEnded()) {
                    ++this.phase;
                    if (this.phase > 12) {
                        GameWorld.addShake(0);
                        this.setState(2, 1);
                        this.phase = 0;
                    }
                }
                break;
            }
            case 2: {
                if (unit.collidesWith(this) && this.canAct(unit)) {
                    unit.applyHit(GameCanvas.enemyAttack(false), unit.xFixed < this.xFixed, false);
                }
                if (this.downTile >= 3) {
                    this.setState(3, 1);
                    GameWorld.addShake(6);
                }
                break;
            }
            case 3: {
                if (this.animEnded()) {
                    this.flags[2] = false;
                    this.flags[3] = false;
                }
                break;
            }
        }
    }
    
    /**
     * Kind 12 takes no damage (applyDamage returns at once) and drives scripted interactions.
     * States 0-1 are a press-to-grab and button-mash, 2 and 7 push objects[target], 4-5 wait
     * inside the view, and 9 and 13-17 hand over through the handshake.
     */
    private void stepAttack() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        switch (this.state) {
            case 0: {
                if (this.withinY(0) && this.withinDist(15360)) {
                    // The grab needs the active unit 20 to 40 pixels to this unit's left
                    // (5120-10240), with flags[0] clear and a state below 4. On page 2 it also
                    // runs whichever event eventFlags[5] calls for.
                    if (this.xFixed - unit.xFixed >= 5120 && this.xFixed - unit.xFixed <= 10240 && !unit.flags[0]) {
                        if (unit.state < 4) {
                            if (GameCanvas.pageIndex == 2) {
                                if (GameCanvas.eventFlags[5] == 0) {
                                    GameCanvas.setEvent(14);
                                }
                                else if (GameCanvas.eventFlags[5] == 2) {
                                    GameCanvas.setEvent(15);
                                }
                                else if (GameCanvas.eventFlags[5] == 3) {
                                    GameCanvas.eventFlags[5] = 4;
                                    GameWorld.objects[17].flags[3] = true;
                                }
                            }
                            // An action press hides the active unit, enters state 1 and shows the
                            // first count through the trail; prompt 5 is shown on every tick the
                            // unit is in place.
                            if (this.keyAction(true)) {
                                unit.flags[3] = false;
                                this.setState(1, 1);
                                ++this.counter;
                                this.trail.addFrame(this.xFixed >> 8, (this.yFixed >> 8) + this.hitbox[1], this.counter, 10);
                            }
                            GameCanvas.tryDamage(5, -1);
                            ++this.phase;
                        }
                        break;
                    }
                    if (this.phase >= 0) {
                        GameCanvas.tryDamage(-1, -1);
                        this.phase = -1;
                    }
                }
                break;
            }
            case 1: {
                if (this.animEnded()) {
                    // Each press after the first animation pass adds one, and more than 10 presses
                    // succeed. Success means state 8, the active unit reappears, slot + 2 appears
                    // 36 pixels above with flipEnabled off, and the handshake for slot + 2 begins.
                    // Otherwise phase runs out after 51 ticks and the unit lets go.
                    if (this.keyAction(true)) {
                        ++this.counter;
                        this.trail.addFrame(this.xFixed >> 8, (this.yFixed >> 8) + this.hitbox[1], this.counter, 10);
                    }
                    if (this.counter > 10) {
                        this.counter = 0;
                        this.phase = 0;
                        this.setState(8, 1);
                        unit.flags[3] = true;
                        GameWorld.objects[this.slot + 2].flags[3] = true;
                        GameWorld.objects[this.slot + 2].xFixed = this.xFixed;
                        GameWorld.objects[this.slot + 2].yFixed = this.yFixed - 9216;
                        GameWorld.objects[this.slot + 2].flipEnabled = false;
                        this.inRangeOf(this.slot + 2);
                        this.trail.addFrame(this.xFixed >> 8, (this.yFixed >> 8) + this.hitbox[1], this.counter, 10);
                        break;
                    }
                    if (this.phase++ > 50) {
                        this.setState(0, 1);
                        unit.flags[3] = true;
                        this.counter = 0;
                        this.phase = 0;
                        this.trail.addFrame(this.xFixed >> 8, (this.yFixed >> 8) + this.hitbox[1], this.counter, 10);
                    }
                }
                break;
            }
            case 2: {
                if (this.pushPlayer() && unit.state < 4) {
                    GameCanvas.setEvent(12);
                }
                final Unit unit2 = GameWorld.objects[this.target];
                // Skips unless objects[target] overlaps vertically and lies to the left of this
                // unit.
                if (this.yFixed + (this.hitbox[1] << 8) > unit2.yFixed + (unit2.hitbox[3] << 8) || this.yFixed + (this.hitbox[3] << 8) < unit2.yFixed + (unit2.hitbox[1] << 8) || this.xFixed <= unit2.xFixed) {
                    break;
                }
                // j is the x at which the target's right edge meets this unit's left edge. A
                // target past it is snapped there, set to state 4 and deactivated, and this unit
                // moves on to 3.
                final int j = this.xFixed + (this.hitbox[0] - unit2.getHitbox()[2] << 8);
                if (unit2.xFixed > j) {
                    unit2.xFixed = j;
                    this.setState(3, 1);
                    unit2.setState(4, 1);
                    unit2.flags[3] = false;
                }
                break;
            }
            case 3: {
                if (this.animEnded()) {
                    this.setState(10, 1);
                    GameWorld.objects[this.spawnCount].setState(9, 1);
                }
                break;
            }
            case 4: {
                this.inRangeOf(this.slot);
                // Inside the view widened by 32 pixels, the unit waits for a solid tile on either
                // side. Leaving the view sets objects[slot - 2] to 9 and deactivates this unit.
                if ((this.xFixed >> 8) + 32 >= GameWorld.cameraX && (this.xFixed >> 8) - 32 <= GameWorld.cameraX + 128) {
                    if (this.leftTile != 3 && this.rightTile != 3) {
                        break;
                    }
                    this.setState(5, 1);
                    break;
                }
                GameWorld.objects[this.slot - 2].setState(9, 1);
                this.setState(4, 1);
                this.flags[3] = false;
                break;
            }
            case 5: {
                if (this.animEnded()) {
                    this.setState(4, 1);
                    this.flags[3] = false;
                    GameWorld.objects[this.slot - 2].setState(9, 1);
                    if (GameCanvas.pageIndex == 2 && GameCanvas.eventFlags[5] == 1) {
                        GameCanvas.eventFlags[5] = 2;
                    }
                }
                break;
            }
            case 6: {
                if (this.animEnded()) {
                    this.setState(13, 1);
                }
                break;
            }
            case 7: {
                if (this.pushPlayer() && unit.state < 4) {
                    GameCanvas.setEvent(13);
                }
                if (this.target > 0) {
                    final Unit unit3 = GameWorld.objects[this.target];
                    if (this.yFixed + (this.hitbox[1] << 8) > unit3.yFixed + (unit3.hitbox[3] << 8) || this.yFixed + (this.hitbox[3] << 8) < unit3.yFixed + (unit3.hitbox[1] << 8) || this.xFixed <= unit3.xFixed) {
                        break;
                    }
                    final int k = this.xFixed + (this.hitbox[0] - unit3.getHitbox()[2] << 8);
                    if (unit3.xFixed > k) {
                        unit3.xFixed = k;
                        unit3.setState(5, 1);
                        GameWorld.addShake(3);
                    }
                }
                break;
            }
            case 9: {
                if (this.animEnded() && this.tryFinish()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 11: {
                if (this.touchesPlayer()) {
                    if (this.counter == 0) {
                        GameCanvas.tryDamage(5, -1);
                        this.counter = 1;
                    }
                    // An action press while touching sets objects[spawnArgs[0]] to state target
                    // and objects[spawnArgs[1]] to state spawnCount, each only when its slot is
                    // positive.
                    if (this.keyAction(true)) {
                        this.setState(12, 1);
                        GameCanvas.tryDamage(-1, -1);
                        if (this.spawnArgs[0] > 0) {
                            GameWorld.objects[this.spawnArgs[0]].setState(this.target, 1);
                        }
                        if (this.spawnArgs[1] > 0) {
                            GameWorld.objects[this.spawnArgs[1]].setState(this.spawnCount, 1);
                        }
                    }
                    break;
                }
                // counter latches the prompt so it is shown once on arrival and cleared once on
                // leaving.
                if (this.counter == 1) {
                    GameCanvas.tryDamage(-1, -1);
                    this.counter = 0;
                }
                break;
            }
            case 13: {
                if (this.tryFinish()) {
                    this.flags[3] = false;
                }
                break;
            }
            case 14: {
                if (this.inRangeOf(this.slot)) {
                    this.setState(6, 1);
                    GameWorld.addShake(6);
                }
                break;
            }
            case 15: {
                if (this.animEnded()) {
                    this.setState(17, 1);
                }
                break;
            }
            case 16: {
                if (this.inRangeOf(this.slot)) {
                    this.setState(15, 1);
                    GameWorld.addShake(6);
                }
                break;
            }
            case 17: {
                if (this.tryFinish()) {
                    this.setState(7, 1);
                }
                break;
            }
        }
    }
    
    /**
     * Kind 19 runs a chain of events. Event 31 follows the handshake, event 32 runs on the next
     * tick with eventFlags[7] set to 7, and event 33 runs with the flag at 9 once stepCaptain has
     * set it to 8 and tryFinish agrees.
     */
    private void stepIdle() {
        switch (this.state) {
            case 0: {
                if (this.counter == 0) {
                    if (this.inRangeOf(this.slot)) {
                        GameCanvas.setEvent(31);
                        this.counter = 1;
                    }
                }
                else if (this.counter == 1) {
                    GameCanvas.setEvent(32);
                    GameCanvas.eventFlags[7] = 7;
                    this.counter = 2;
                }
                if (GameCanvas.eventFlags[7] == 8 && this.tryFinish()) {
                    GameCanvas.setEvent(33);
                    GameCanvas.eventFlags[7] = 9;
                }
                break;
            }
        }
    }
    
    private void stepTrigger() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        // Kind 11 fires once while phase is negative. An active unit within 16 pixels vertically
        // and in a state below 3 runs event 10 and activates slot + 1.
        if (this.phase < 0 && this.withinY(4096) && unit.state < 3) {
            GameCanvas.setEvent(10);
            GameWorld.objects[this.slot + 1].flags[3] = true;
            ++this.phase;
        }
    }
    
    /**
     * Kind 9 drives a sequence through eventFlags[0], then [1], then [2]. The else-if chain
     * handles at most one step per tick, and later flags are examined only when every earlier test
     * in the chain fails.
     */
    private void stepCommander() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (GameCanvas.eventFlags[0] == 0) {
            // Step 1 waits for GameCanvas.counter to reach 3, then clears the prompt and calls
            // setKeyMask(0).
            if (GameCanvas.counter >= 3) {
                GameCanvas.eventFlags[0] = 1;
                GameCanvas.tryDamage(-1, -1);
                GameCanvas.setKeyMask(0);
            }
        }
        else if (GameCanvas.eventFlags[0] == 1) {
            if (GameCanvas.activeIndex == 0 && unit.state <= 3) {
                GameCanvas.inputLocked = true;
                GameCanvas.eventFlags[0] = 2;
            }
        }
        else if (GameCanvas.eventFlags[0] == 2) {
            // At step 2 the active unit must be in its rest pose (state equal to
            // chosenWeaponClass) and within 60 pixels. It then takes this unit's flags[0], event 3
            // runs and input unlocks.
            if (unit.state == GameCanvas.chosenWeaponClass && this.withinDist(15360)) {
                unit.flip(this.flags[0]);
                GameCanvas.setEvent(3);
                GameCanvas.inputLocked = false;
                GameCanvas.eventFlags[0] = 3;
                return;
            }
        }
        else if (GameCanvas.eventFlags[1] == 0) {
            // The eventFlags[1] steps wait for slot 4 to reach state 3, then for slot 0 to be back
            // within 60 pixels (event 4), and finally put this unit into 14 and run event 5.
            if (GameCanvas.activeIndex == 4 && unit.state == 3) {
                GameCanvas.inputLocked = true;
                GameCanvas.eventFlags[1] = 1;
                GameCanvas.tryDamage(-1, -1);
                return;
            }
        }
        else if (GameCanvas.eventFlags[1] == 1 && GameCanvas.activeIndex == 0 && unit.state <= 3) {
            if (this.withinDist(15360)) {
                unit.flip(this.flags[0]);
                GameCanvas.setEvent(4);
                GameCanvas.eventFlags[1] = 2;
                GameCanvas.setKeyMask(0);
                return;
            }
        }
        else if (GameCanvas.eventFlags[1] == 2) {
            this.setState(14, 1);
            GameCanvas.setEvent(5);
            GameCanvas.eventFlags[1] = 3;
            GameCanvas.pressedAny = true;
        }
        else if (GameCanvas.eventFlags[2] == 2) {
            // eventFlags[2] == 2 is set by states 15 and 16 below. The active unit is flipped by
            // the relative positions, event 6 runs, and stepPlayer takes over at 3.
            if (GameCanvas.activeIndex == 0 && unit.state < 3) {
                unit.flip(this.xFixed < unit.xFixed);
                GameCanvas.setEvent(6);
                GameCanvas.eventFlags[2] = 3;
                GameCanvas.pressedAny = true;
            }
        }
        else if (GameCanvas.eventFlags[2] == 5 && this.withinDist(23040) && this.state < 2) {
            GameCanvas.setEvent(7);
            GameCanvas.eventFlags[2] = 6;
            this.flip(true);
            this.setState(19, 1);
            this.flipEnabled = false;
        }
        // Contact damage here is a fixed 5 before defense, instead of enemyAttack.
        if (unit.collidesWith(this) && this.canAct(unit)) {
            unit.applyHit(5, unit.xFixed < this.xFixed, false);
        }
        switch (this.state) {
            case 0: {
                this.pushPlayer();
                if (!this.checkHit(unit) && GameCanvas.direction == 0 && this.animEnded()) {
                    if (this.probeRange(40, 0)) {
                        ++this.counter;
                        if (this.counter > 6) {
                            if (!GameCanvas.inputLocked) {
                                // randomInt(5) results 0-3 choose state 2 and the rest choose 13.
                                // Nothing is chosen while input is locked, but counter still
                                // resets.
                                if (GameConstants.randomInt(5) <= 3) {
                                    this.setState(2, 1);
                                }
                                else {
                                    this.setState(13, 1);
                                }
                            }
                            this.counter = 0;
                        }
                        break;
                    }
                    ++this.phase;
                    if (this.phase > 6) {
                        this.setState(1, 1);
                        this.phase = 0;
                        this.resetWander();
                    }
                }
                break;
            }
            case 1: {
                this.pushPlayer();
                if (!this.checkHit(unit)) {
                    if (GameCanvas.direction != 0) {
                        this.setState(0, 1);
                        break;
                    }
                    if (this.probeRange(40, 0)) {
                        this.setState(0, 1);
                    }
                    if (!this.isFacing(unit)) {
                        this.flip(!this.flags[0]);
                    }
                }
                break;
            }
            case 2: {
                this.pushPlayer();
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 3: {
                if (!this.checkHit(unit) && ++this.tickCount > 10) {
                    if (this.target <= 0) {
                        this.setState(4, 1);
                    }
                    else {
                        this.setState(0, 1);
                    }
                    this.tickCount = 0;
                }
                break;
            }
            case 4: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(5, 1);
                }
                break;
            }
            case 5: {
                this.checkHit(unit);
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 6: {
                if (this.animEnded()) {
                    this.setState(9, 1);
                }
                break;
            }
            case 7: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(5, 1);
                }
                break;
            }
            case 8: {
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 9: {
                if (this.animEnded) {
                    if (this.target <= 0) {
                        GameCanvas.addExp(true);
                        this.flags[3] = false;
                        this.flags[2] = false;
                        this.trail.visible = false;
                        if (this.spawnArgs[1] > 0) {
                            --GameCanvas.enemyCount;
                            if (GameCanvas.enemyCount == 0) {
                                GameWorld.clearBounds();
                            }
                        }
                        break;
                    }
                    this.setState(10, 1);
                }
                break;
            }
            case 10: {
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 11: {
                // State 11 waits for slot 0's landing state 20 and for the handshake.
                if (unit.state == 20 && this.inRangeOf(this.slot)) {
                    this.setState(12, 1);
                }
                break;
            }
            case 12: {
                if (this.animEnded()) {
                    this.setState(17, 1);
                    unit.switchUnit(0, 21);
                    GameCanvas.setEvent(1);
                }
                break;
            }
            case 13: {
                this.pushPlayer();
                if (!this.checkHit(unit) && this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 14: {
                // phase is tested before it is incremented, so the 14th tick after the first pass
                // switches to 16; states 15 and 18 alternate the same way.
                if (this.animEnded() && this.phase++ > 12) {
                    this.setState(16, 1);
                    this.phase = 0;
                }
                break;
            }
            case 15: {
                this.pushPlayer();
                if (this.animEnded()) {
                    // While eventFlags[2] is 0, the pairs 15/18 and 14/16 keep cycling, facing the
                    // active unit. Once stepPlayer has set the flag to 1, the unit returns to idle
                    // and sets it to 2.
                    if (GameCanvas.eventFlags[2] == 0) {
                        if (!this.isFacing(unit)) {
                            this.flip(!this.flags[0]);
                        }
                        this.setState(18, 1);
                        break;
                    }
                    if (GameCanvas.eventFlags[2] == 1) {
                        this.setState(0, 1);
                        GameCanvas.pressedAny = false;
                        GameCanvas.tryDamage(-1, -1);
                        GameCanvas.eventFlags[2] = 2;
                    }
                }
                break;
            }
            case 16: {
                if (this.animEnded()) {
                    if (GameCanvas.eventFlags[2] == 0) {
                        if (!this.isFacing(unit)) {
                            this.flip(!this.flags[0]);
                        }
                        this.setState(14, 1);
                        break;
                    }
                    if (GameCanvas.eventFlags[2] == 1) {
                        this.setState(0, 1);
                        GameCanvas.pressedAny = false;
                        GameCanvas.tryDamage(-1, -1);
                        GameCanvas.eventFlags[2] = 2;
                        break;
                    }
                    this.setState(0, 1);
                }
                break;
            }
            case 17: {
                // tryFinish is called for its handshake and its input unlock; its answer is not
                // used, because closeness decides.
                this.tryFinish();
                if (this.withinDist(15360)) {
                    this.setState(0, 1);
                    unit.switchUnit(0, GameCanvas.chosenWeaponClass);
                    GameCanvas.setEvent(2);
                    GameCanvas.inputLocked = false;
                    // The bounds run from 0 to 64 pixels past this unit.
                    GameWorld.setBounds(0, (this.xFixed >> 8) + 64);
                }
                break;
            }
            case 18: {
                if (this.animEnded() && this.phase++ > 12) {
                    this.setState(15, 1);
                    this.phase = 0;
                }
                break;
            }
            case 19: {
                // Once outside the view, the exit hands input back, clears the bounds, and puts
                // the active unit in state 21 with flags[0] clear.
                if (this.outsideView(this.xFixed >> 8)) {
                    this.flags[3] = false;
                    GameCanvas.inputLocked = false;
                    GameWorld.clearBounds();
                    unit.flip(false);
                    unit.switchUnit(0, 21);
                }
                break;
            }
        }
    }
    
    /**
     * Kind 13 follows stepAi's layout but uses enemyAttack(true), skips contact damage in state
     * 15, and holds still while the active unit is in states 24-26. Its defeat starts a scene
     * instead of removing it.
     */
    private void stepArcher() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (unit.collidesWith(this) && this.state != 15 && this.canAct(unit)) {
            unit.applyHit(GameCanvas.enemyAttack(true), unit.xFixed < this.xFixed, false);
        }
        switch (this.state) {
            case 0: {
                if (unit.state >= 24 && unit.state <= 26) {
                    break;
                }
                this.pushPlayer();
                if (!this.checkHit(unit) && GameCanvas.direction == 0 && this.animEnded()) {
                    if (this.probeRange(40, 0)) {
                        ++this.counter;
                        if (this.counter > 6) {
                            if (!GameCanvas.inputLocked) {
                                // randomInt(6) results 0-2 pick state 2 and the rest pick 13. Out
                                // of range, counter passing 12 starts a walk.
                                if (GameConstants.randomInt(6) < 3) {
                                    this.setState(2, 1);
                                }
                                else {
                                    this.setState(13, 1);
                                }
                            }
                            this.counter = 0;
                        }
                        break;
                    }
                    ++this.counter;
                    if (this.counter > 12) {
                        this.setState(1, 1);
                        this.counter = 0;
                        this.resetWander();
                    }
                }
                break;
            }
            case 1: {
                this.pushPlayer();
                if (!this.checkHit(unit)) {
                    if (GameCanvas.direction != 0) {
                        this.setState(0, 1);
                        this.phase = 0;
                        break;
                    }
                    // While walking within 110 pixels, a randomInt(10) result of 0-2 leads to 14.
                    // Otherwise phase 1 keeps the unit walking until it is within 40 pixels.
                    if (this.phase == 0 && this.probeRange(110, 0)) {
                        if (GameConstants.randomInt(10) < 3) {
                            this.setState(14, 1);
                            break;
                        }
                        this.phase = 1;
                        break;
                    }
                    if (this.phase == 1 && this.probeRange(40, 0)) {
                        this.setState(0, 1);
                        this.phase = 0;
                    }
                    if (!this.isFacing(unit)) {
                        this.flip(!this.flags[0]);
                    }
                }
                break;
            }
            case 2: {
                this.pushPlayer();
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 3: {
                if (!this.checkHit(unit) && (++this.tickCount > 10 || this.target <= 0)) {
                    if (this.target <= 0) {
                        this.setState(4, 1);
                    }
                    else {
                        this.setState(0, 1);
                    }
                    this.tickCount = 0;
                }
                break;
            }
            case 4: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(5, 1);
                }
                break;
            }
            case 5: {
                this.checkHit(unit);
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 6: {
                if (this.animEnded()) {
                    this.setState(9, 1);
                }
                break;
            }
            case 7: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(5, 1);
                }
                break;
            }
            case 8: {
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 9: {
                if (this.animEnded) {
                    // Defeat locks input and waits for slot 0 to be active in a state below 3; it
                    // then gives experience, runs event 18 and plays state 20.
                    if (this.target <= 0) {
                        GameCanvas.inputLocked = true;
                        if (GameCanvas.activeIndex == 0 && unit.state < 3) {
                            GameCanvas.addExp(true);
                            this.setState(20, 1);
                            GameCanvas.setEvent(18);
                        }
                        break;
                    }
                    this.setState(10, 1);
                }
                break;
            }
            case 10: {
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 11: {
                if (this.inRangeOf(this.slot)) {
                    this.setState(12, 1);
                }
                break;
            }
            case 12: {
                if (this.animEnded()) {
                    this.setState(17, 1);
                    unit.switchUnit(0, 21);
                    GameCanvas.setEvent(16);
                }
                break;
            }
            case 13: {
                this.pushPlayer();
                if (this.animEnded()) {
                    if (GameConstants.randomInt(5) < 2) {
                        this.setState(0, 1);
                        break;
                    }
                    this.setState(14, 1);
                }
                break;
            }
            case 14: {
                if (this.animEnded()) {
                    this.setState(16, 1);
                }
                break;
            }
            case 15: {
                this.pushPlayer();
                // switchUnit on the already-active slot 0 only sets its state to 24, and this
                // repeats every tick until this animation ends.
                unit.switchUnit(0, 24);
                if (this.animEnded()) {
                    this.setState(0, 1);
                    GameCanvas.inputLocked = false;
                }
                break;
            }
            case 16: {
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 17: {
                this.tryFinish();
                // Within 80 pixels, the active unit gets its rest pose and event 17 runs. Idle and
                // unlocked input follow only once GameData.isReady answers true, so this repeats
                // until then.
                if (this.withinDist(20480)) {
                    unit.switchUnit(0, GameCanvas.chosenWeaponClass);
                    GameCanvas.setEvent(17);
                    if (GameData.isReady()) {
                        this.setState(0, 1);
                        GameCanvas.inputLocked = false;
                    }
                }
                break;
            }
            case 18: {
                if (this.animEnded() && this.phase++ > 12) {
                    this.setState(15, 1);
                    this.phase = 0;
                }
                break;
            }
            case 19: {
                if (this.withinDist(7680)) {
                    this.setState(18, 1);
                }
                break;
            }
            case 20: {
                if (this.animEnded()) {
                    // Both units are flipped by their relative positions, event 19 runs, and state
                    // 19 waits until the active unit comes within 30 pixels.
                    this.setState(19, 1);
                    this.flip(this.xFixed < unit.xFixed);
                    unit.switchUnit(0, GameCanvas.chosenWeaponClass);
                    unit.flip(this.xFixed > unit.xFixed);
                    GameCanvas.setEvent(19);
                    GameCanvas.inputLocked = true;
                }
                break;
            }
        }
    }
    
    /**
     * Kind 17 waits and walks like stepAi but must face the active unit before choosing. On page
     * 20, phase alternates between a 100-pixel stage that may hand over to slot 14 and a 60-pixel
     * stage that may enter 15; defeat leads to the scene state 16.
     */
    private void stepCaptain() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (unit.collidesWith(this) && this.canAct(unit)) {
            if (GameCanvas.pageIndex == 8 && this.kind == 14 && this.state == 15) {
                unit.applyHit(GameCanvas.enemyAttack(true), unit.xFixed < this.xFixed, true);
            }
            else {
                unit.applyHit(GameCanvas.enemyAttack(true), unit.xFixed < this.xFixed, false);
            }
        }
        switch (this.state) {
            case 0: {
                if (GameCanvas.inputLocked || !this.nearPlayer()) {
                    break;
                }
                this.pushPlayer();
                if (!this.checkHit(unit) && GameCanvas.direction == 0 && this.animEnded()) {
                    if (!this.isFacing(unit)) {
                        this.flip(!this.flags[0]);
                        break;
                    }
                    // counter counts qualifying ticks. After 13 of them, randomInt(10) results 0-5
                    // pick the first option.
                    if (GameCanvas.pageIndex == 20 && this.phase == 1 && this.probeRange(60, 0)) {
                        ++this.counter;
                        if (this.counter > 12) {
                            if (GameConstants.randomInt(10) < 6) {
                                this.setState(15, 1);
                            }
                            else {
                                this.phase = 0;
                                this.setState(13, 1);
                            }
                            this.counter = 0;
                        }
                        break;
                    }
                    if (this.phase == 0 && this.probeRange(100, 0)) {
                        ++this.counter;
                        if (this.counter > 12) {
                            if (GameConstants.randomInt(10) < 6) {
                                // transferTo(14, 1) hides this unit and starts slot 14 at its
                                // position in state 1.
                                this.transferTo(14, 1);
                            }
                            else {
                                if (GameCanvas.pageIndex == 20) {
                                    this.phase = 1;
                                }
                                this.setState(13, 1);
                            }
                            this.counter = 0;
                        }
                        break;
                    }
                    ++this.counter;
                    if (this.counter > 12) {
                        this.setState(1, 1);
                        this.counter = 0;
                        this.resetWander();
                    }
                }
                break;
            }
            case 1: {
                if (GameCanvas.inputLocked) {
                    this.setState(0, 1);
                    break;
                }
                if (this.nearPlayer()) {
                    this.pushPlayer();
                    if (!this.checkHit(unit)) {
                        if (GameCanvas.direction != 0) {
                            this.setState(0, 1);
                            break;
                        }
                        if (this.probeRange(100, 0) && this.phase == 0) {
                            // On page 20 the walk can switch phase. Within 100 pixels in phase 0,
                            // randomInt(10) 0-4 idles and 5-9 moves to phase 1; in phase 1 within
                            // 60 pixels, 0-4 idles and 5-9 returns to phase 0.
                            if (GameConstants.randomInt(10) < 5) {
                                this.setState(0, 1);
                            }
                            else if (GameCanvas.pageIndex == 20) {
                                this.phase = 1;
                            }
                        }
                        else if (GameCanvas.pageIndex == 20 && this.probeRange(60, 0) && this.phase == 1) {
                            if (GameConstants.randomInt(10) < 5) {
                                this.setState(0, 1);
                            }
                            else {
                                this.phase = 0;
                            }
                        }
                        if (!this.blockedAhead(this.flags[0]) && !this.wanderDone() && !this.atLimit()) {
                            break;
                        }
                        this.flip(!this.flags[0]);
                        this.setState(0, 1);
                    }
                }
                break;
            }
            case 3: {
                if (!this.checkHit(unit) && (++this.tickCount > 10 || this.target <= 0)) {
                    if (this.target <= 0) {
                        this.setState(4, 1);
                    }
                    else if (GameConstants.randomInt(10) < 2) {
                        // A recovering unit with hit points left counter-attacks through 15 when
                        // randomInt(10) is 0 or 1.
                        this.setState(15, 1);
                    }
                    else {
                        this.setState(0, 1);
                    }
                    this.tickCount = 0;
                }
                break;
            }
            case 4: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(5, 1);
                }
                break;
            }
            case 5: {
                this.checkHit(unit);
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 6: {
                if (this.animEnded()) {
                    this.setState(9, 1);
                }
                break;
            }
            case 7: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(5, 1);
                }
                break;
            }
            case 8: {
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 9: {
                if (this.animEnded) {
                    if (this.target <= 0) {
                        GameCanvas.addExp(true);
                        GameCanvas.inputLocked = true;
                    }
                    this.setState(10, 1);
                }
                break;
            }
            case 10: {
                if (this.animEnded()) {
                    if (this.target <= 0) {
                        this.counter = 0;
                        this.setState(16, 1);
                        // Both units are flipped by their relative positions before the scene in
                        // 16.
                        this.flip(this.xFixed < unit.xFixed);
                        unit.flip(this.xFixed < unit.xFixed);
                        break;
                    }
                    this.setState(15, 1);
                }
                break;
            }
            case 13: {
                this.pushPlayer();
                if (!this.checkHit(unit) && this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 14: {
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 15: {
                // After 21 ticks, state 15 hands over to slot 14 in state 0.
                ++this.tickCount;
                if (this.tickCount > 20) {
                    this.transferTo(14, 0);
                    this.tickCount = 0;
                }
                break;
            }
            case 16: {
                // State 16 advances eventFlags[7] on page 8 from 3 through 6 and waits at 7, and
                // eventFlags[8] on page 20 from 0 to 2. Each stage that runs an event first passes
                // inRangeOf; the next stage waits for tryFinish, and counter marks which one is
                // pending.
                if (GameCanvas.pageIndex == 8 && GameCanvas.eventFlags[7] == 3) {
                    if (this.counter == 0) {
                        if (this.inRangeOf(this.slot)) {
                            GameCanvas.setEvent(28);
                            this.counter = 1;
                        }
                        break;
                    }
                    if (this.counter == 1 && this.tryFinish()) {
                        this.setState(0, 1);
                        this.counter = 0;
                        GameCanvas.eventFlags[7] = 4;
                    }
                    break;
                }
                if (GameCanvas.pageIndex == 8 && GameCanvas.eventFlags[7] == 4) {
                    if (this.counter == 0) {
                        if (this.inRangeOf(this.slot)) {
                            GameCanvas.setEvent(29);
                            unit.switchUnit(0, 20);
                            this.counter = 1;
                        }
                        break;
                    }
                    if (this.counter == 1 && this.tryFinish()) {
                        this.counter = 0;
                        GameCanvas.setEvent(30);
                        GameCanvas.eventFlags[7] = 5;
                    }
                    break;
                }
                if (GameCanvas.pageIndex == 8 && GameCanvas.eventFlags[7] == 5) {
                    GameWorld.objects[19].flags[3] = true;
                    GameCanvas.eventFlags[7] = 6;
                    break;
                }
                if (GameCanvas.pageIndex == 8 && GameCanvas.eventFlags[7] == 7) {
                    if (this.inRangeOf(this.slot)) {
                        this.flip(true);
                        this.setState(17, 1);
                        this.flipEnabled = false;
                    }
                    break;
                }
                if (GameCanvas.pageIndex == 20 && GameCanvas.eventFlags[8] == 0) {
                    if (this.counter == 0) {
                        if (this.inRangeOf(this.slot)) {
                            GameCanvas.setEvent(37);
                            this.counter = 1;
                        }
                        break;
                    }
                    if (this.counter == 1 && this.tryFinish()) {
                        this.counter = 0;
                        GameCanvas.eventFlags[8] = 1;
                        unit.flip(false);
                        unit.switchUnit(0, 21);
                    }
                    break;
                }
                if (GameCanvas.pageIndex == 20 && GameCanvas.eventFlags[8] == 1 && this.inRangeOf(this.slot)) {
                    GameCanvas.eventActive = true;
                    GameCanvas.setEvent(38);
                    GameCanvas.eventFlags[8] = 2;
                }
                break;
            }
            case 17: {
                // Once out of view the unit deactivates, and eventFlags[7] becomes 8 for stepIdle.
                if (this.outsideView(this.xFixed >> 8)) {
                    this.flags[3] = false;
                    GameCanvas.eventFlags[7] = 8;
                }
                break;
            }
        }
    }
    
    /**
     * Kind 18. In state 5 its contact hits only once (counter 0 to 1) and only a unit in a state
     * below 4; in other states canAct gates it.
     */
    private void stepGuard() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (unit.collidesWith(this)) {
            if (this.state == 5) {
                if (unit.state < 4 && this.counter == 0) {
                    unit.applyHit(GameCanvas.enemyAttack(true), unit.xFixed < this.xFixed, true);
                    this.counter = 1;
                }
            }
            else if (this.canAct(unit)) {
                unit.applyHit(GameCanvas.enemyAttack(true), unit.xFixed < this.xFixed, false);
            }
        }
        switch (this.state) {
            case 0: {
                if (this.animEnded()) {
                    this.transferTo(13, 0);
                }
                break;
            }
            case 1: {
                this.pushPlayer();
                if (this.animEnded()) {
                    this.setState(2, 1);
                }
                break;
            }
            case 2: {
                this.pushPlayer();
                if (this.animEnded()) {
                    if (this.counter == 0) {
                        // The first time state 2 ends, slot + 1 appears 20 pixels ahead in state
                        // 3. That unit loops 3 and 4 and, at the end of 4, writes counter 2 into
                        // its slot - 1 (this unit) and hides. Seeing 2, this unit hands over to
                        // its own slot - 1.
                        GameWorld.objects[this.slot + 1].flags[3] = true;
                        GameWorld.objects[this.slot + 1].xFixed = this.xFixed + ((this.flags[0] ? 20 : -20) << 8);
                        GameWorld.objects[this.slot + 1].flip(this.flags[0]);
                        GameWorld.objects[this.slot + 1].setState(3, 1);
                        this.counter = 1;
                        break;
                    }
                    if (this.counter == 2) {
                        this.transferTo(this.slot - 1, 0);
                        this.counter = 0;
                    }
                }
                break;
            }
            case 3: {
                if (this.animEnded()) {
                    this.setState(4, 1);
                }
                break;
            }
            case 4: {
                if (this.animEnded()) {
                    this.setState(3, 1);
                    GameWorld.objects[this.slot - 1].counter = 2;
                    this.flags[3] = false;
                }
                break;
            }
            case 5: {
                this.flipEnabled = false;
                // Before it has hit (counter 0), a new up-down press by an active unit in a state
                // below 4 sends that unit into state 4.
                if (this.counter == 0 && unit.state < 4 && this.keyUpDown(true)) {
                    unit.switchUnit(0, 4);
                    break;
                }
                // Leaving the view on the right activates slot 18, sets eventFlags[7] to 1, clears
                // the bounds and restores flipEnabled.
                if (this.xFixed >> 8 >= GameWorld.cameraX + 128) {
                    this.flags[3] = false;
                    GameWorld.objects[18].flags[3] = true;
                    GameCanvas.eventFlags[7] = 1;
                    GameWorld.clearBounds();
                    this.flipEnabled = true;
                }
                break;
            }
        }
    }
    
    /**
     * Kind 29 has attack range 80 and turn range 100. attackTimer counts qualifying ticks and,
     * past 30, forces the sequence 11-12.
     */
    private void stepCharge() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (unit.collidesWith(this) && this.canAct(unit)) {
            unit.applyHit(GameCanvas.enemyAttack(true), unit.xFixed < this.xFixed, true);
        }
        final int n = 80;
        final int n2 = 100;
        switch (this.state) {
            case 0: {
                if (GameCanvas.inputLocked || !this.nearPlayer()) {
                    break;
                }
                this.pushPlayer();
                if (!this.checkHit(unit) && GameCanvas.direction == 0 && this.animEnded()) {
                    if (this.probeRange(n, 0)) {
                        ++this.counter;
                        // attackTimer is tested before it is incremented, so 11 starts on a tick
                        // when it already stands at 31.
                        if (this.attackTimer++ > 30) {
                            this.setState(11, 1);
                            this.attackTimer = 0;
                            this.counter = 0;
                            break;
                        }
                        if (this.counter > 6) {
                            // randomInt(10) results 0-7 choose state 2, and 8-9 choose 13.
                            if (GameConstants.randomInt(10) < 8) {
                                this.setState(2, 1);
                            }
                            else {
                                this.setState(13, 1);
                            }
                            this.counter = 0;
                        }
                        break;
                    }
                    if (this.withinDist(n2 << 8) && this.withinY(0) && this.canAct(unit) && !this.isFacing(unit)) {
                        this.flip(!this.flags[0]);
                        break;
                    }
                    ++this.phase;
                    if (this.phase > 6) {
                        this.setState(1, 1);
                        this.phase = 0;
                        this.resetWander();
                    }
                }
                break;
            }
            case 1: {
                if (GameCanvas.inputLocked) {
                    this.setState(0, 1);
                    break;
                }
                if (this.nearPlayer()) {
                    this.pushPlayer();
                    if (!this.checkHit(unit)) {
                        if (GameCanvas.direction != 0) {
                            this.setState(0, 1);
                            break;
                        }
                        if (this.attackTimer++ > 30) {
                            this.setState(11, 1);
                            this.attackTimer = 0;
                            this.counter = 0;
                            break;
                        }
                        if (this.probeRange(n, 0)) {
                            this.setState(0, 1);
                            break;
                        }
                        if (this.withinDist(n2 << 8) && this.withinY(0) && this.canAct(unit)) {
                            if (!this.isFacing(unit)) {
                                this.flip(!this.flags[0]);
                            }
                            break;
                        }
                        if (!this.blockedAhead(this.flags[0]) && !this.wanderDone() && !this.atLimit()) {
                            break;
                        }
                        this.flip(!this.flags[0]);
                        this.setState(0, 1);
                    }
                }
                break;
            }
            case 2: {
                this.pushPlayer();
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(13, 1);
                }
                break;
            }
            case 3: {
                if (!this.checkHit(unit) && (++this.tickCount > 10 || this.target <= 0)) {
                    if (this.target <= 0) {
                        this.setState(4, 1);
                    }
                    else {
                        this.setState(0, 1);
                    }
                    this.tickCount = 0;
                }
                break;
            }
            case 4: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.phase = 0;
                    this.setState(5, 1);
                }
                break;
            }
            case 5: {
                this.checkHit(unit);
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 6: {
                if (this.animEnded()) {
                    this.setState(9, 1);
                }
                break;
            }
            case 7: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(5, 1);
                }
                break;
            }
            case 8: {
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 9: {
                // While defeated, event 62 is requested every tick until the animation ends and
                // the unit deactivates.
                if (this.target <= 0) {
                    GameCanvas.setEvent(62);
                }
                if (this.animEnded) {
                    if (this.target <= 0) {
                        GameCanvas.addExp(true);
                        this.flags[3] = false;
                        break;
                    }
                    this.setState(10, 1);
                }
                break;
            }
            case 10: {
                this.pushPlayer();
                if (this.animEnded()) {
                    this.setState(11, 1);
                }
                break;
            }
            case 11: {
                this.pushPlayer();
                if (this.animEnded()) {
                    this.setState(12, 1);
                }
                break;
            }
            case 12: {
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 13: {
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 14: {
                if (this.animEnded()) {
                    this.setState(15, 1);
                }
                break;
            }
            case 15: {
                if (this.animEnded()) {
                    // randomInt(2) == 1 goes to 12; otherwise the unit attacks again in 2.
                    if (GameConstants.randomInt(2) == 1) {
                        this.setState(12, 1);
                        break;
                    }
                    this.setState(2, 1);
                }
                break;
            }
        }
    }
    
    /**
     * Kind 30 has ranges 40 and 100. Besides melee it summons up to three units from slots slot +
     * 2 to slot + 4 in states 11-12 and charges in 14-15. When defeated, it waits in 16 for an
     * eventFlags[17] sequence.
     */
    private void stepBossLate() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (unit.collidesWith(this) && this.canAct(unit)) {
            unit.applyHit(GameCanvas.enemyAttack(true), unit.xFixed < this.xFixed, true);
        }
        final int n = 40;
        final int n2 = 100;
        switch (this.state) {
            case 0: {
                if (GameCanvas.inputLocked || !this.nearPlayer()) {
                    break;
                }
                this.pushPlayer();
                if (!this.checkHit(unit) && GameCanvas.direction == 0 && this.animEnded()) {
                    if (this.probeRange(n, 0)) {
                        ++this.counter;
                        if (this.counter > 6) {
                            this.setState(2, 1);
                            this.counter = 0;
                        }
                        break;
                    }
                    if (this.withinDist(n2 << 8) && this.withinY(0) && this.canAct(unit) && !this.isFacing(unit)) {
                        this.flip(!this.flags[0]);
                        break;
                    }
                    ++this.phase;
                    if (this.phase > 6) {
                        this.setState(1, 1);
                        this.phase = 0;
                        this.resetWander();
                    }
                }
                break;
            }
            case 1: {
                if (GameCanvas.inputLocked) {
                    this.setState(0, 1);
                    break;
                }
                if (this.nearPlayer()) {
                    this.pushPlayer();
                    if (!this.checkHit(unit)) {
                        if (GameCanvas.direction != 0) {
                            this.setState(0, 1);
                            break;
                        }
                        // After more than 30 walking ticks, randomInt(2) picks the summon 11 or
                        // the charge 14.
                        if (this.attackTimer++ > 30) {
                            if (GameConstants.randomInt(2) == 0) {
                                this.setState(11, 1);
                            }
                            else {
                                this.setState(14, 1);
                            }
                            this.attackTimer = 0;
                            this.counter = 0;
                            break;
                        }
                        if (this.probeRange(n, 0)) {
                            if (GameConstants.randomInt(10) < 7) {
                                this.setState(0, 1);
                                break;
                            }
                            this.setState(13, 1);
                            break;
                        }
                        if (this.withinDist(n2 << 8) && this.withinY(0) && this.canAct(unit)) {
                            if (!this.isFacing(unit)) {
                                this.flip(!this.flags[0]);
                            }
                            break;
                        }
                        if (!this.blockedAhead(this.flags[0]) && !this.wanderDone() && !this.atLimit()) {
                            break;
                        }
                        this.flip(!this.flags[0]);
                        this.setState(0, 1);
                    }
                }
                break;
            }
            case 2: {
                this.pushPlayer();
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 3: {
                if (!this.checkHit(unit) && (++this.tickCount > 10 || this.target <= 0)) {
                    if (this.target <= 0) {
                        this.setState(4, 1);
                    }
                    else {
                        this.setState(0, 1);
                    }
                    this.tickCount = 0;
                }
                break;
            }
            case 4: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.phase = 0;
                    this.setState(5, 1);
                }
                break;
            }
            case 5: {
                this.checkHit(unit);
                // This landing test needs a downTile of exactly 3.
                if (this.downTile == 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 6: {
                if (this.animEnded()) {
                    this.setState(9, 1);
                }
                break;
            }
            case 7: {
                this.checkHit(unit);
                if (this.animEnded()) {
                    this.setState(5, 1);
                }
                break;
            }
            case 8: {
                if (this.downTile >= 3) {
                    this.setState(6, 1);
                }
                break;
            }
            case 9: {
                if (this.animEnded) {
                    if (this.target <= 0) {
                        GameCanvas.addExp(true);
                    }
                    this.setState(10, 1);
                }
                break;
            }
            case 10: {
                this.pushPlayer();
                if (this.animEnded()) {
                    if (this.target <= 0) {
                        this.setState(16, 1);
                        break;
                    }
                    this.setState(0, 1);
                }
                break;
            }
            case 11: {
                this.pushPlayer();
                // The first summon waits until attackTimer passes 20. Later ones proceed as soon
                // as either the timer passes 20 or the animation has ended.
                if (this.attackTimer++ <= 20 && (this.spawnedCount <= 0 || !this.animEnded())) {
                    break;
                }
                this.setState(12, 1);
                // The summon slot is slot + 2 + spawnedCount, placed 24 pixels to the side
                // flags[0] selects, and only when inactive. spawnedCount counts up either way, and
                // state 12 returns to idle after the third.
                if (!GameWorld.objects[this.slot + 2 + this.spawnedCount].flags[3]) {
                    GameWorld.objects[this.slot + 2 + this.spawnedCount].flags[3] = true;
                    GameWorld.objects[this.slot + 2 + this.spawnedCount].xFixed = this.xFixed + ((!this.flags[0] ? -24 : 24) << 8);
                    GameWorld.objects[this.slot + 2 + this.spawnedCount].flip(this.flags[0]);
                    GameWorld.addShake(3);
                }
                ++this.spawnedCount;
                this.attackTimer = 0;
                this.counter = 0;
                break;
            }
            case 12: {
                this.pushPlayer();
                if (this.animEnded()) {
                    if (this.spawnedCount > 2) {
                        this.setState(0, 1);
                        this.spawnedCount = 0;
                        break;
                    }
                    this.setState(11, 1);
                }
                break;
            }
            case 13: {
                this.pushPlayer();
                if (this.animEnded() && !this.checkHit(unit)) {
                    if (GameConstants.randomInt(2) == 0) {
                        this.setState(11, 1);
                    }
                    else {
                        this.setState(14, 1);
                    }
                    this.attackTimer = 0;
                }
                break;
            }
            case 14: {
                this.pushPlayer();
                if (this.attackTimer++ > 20) {
                    this.setState(15, 1);
                    this.attackTimer = 0;
                    this.counter = 0;
                }
                break;
            }
            case 15: {
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 16: {
                // Defeated, eventFlags[17] goes 1 to 2 (slot + 1 moves 20 pixels toward smaller x
                // and 48 toward smaller y; this unit idles). It goes 2 to 3 after the handshake
                // and event 44, 3 to 4 placing slots 18, 19 and 20 at 40, 60 and 80 pixels to one
                // side, and 4 to 5 with event 43.
                if (GameCanvas.eventFlags[17] == 1) {
                    GameCanvas.eventFlags[17] = 2;
                    this.setState(0, 1);
                    GameWorld.objects[this.slot + 1].xFixed -= 5120;
                    GameWorld.objects[this.slot + 1].yFixed -= 12288;
                    break;
                }
                if (GameCanvas.eventFlags[17] == 2) {
                    if (this.inRangeOf(this.slot)) {
                        GameCanvas.setEvent(44);
                        GameCanvas.eventFlags[17] = 3;
                    }
                    break;
                }
                if (GameCanvas.eventFlags[17] == 3) {
                    GameWorld.objects[18].flags[3] = true;
                    GameWorld.objects[18].flip(!this.flags[0]);
                    GameWorld.objects[18].xFixed = this.xFixed + ((!this.flags[0] ? -40 : 40) << 8);
                    GameWorld.objects[18].yFixed = this.yFixed;
                    GameWorld.objects[19].flags[3] = true;
                    GameWorld.objects[19].flip(!this.flags[0]);
                    GameWorld.objects[19].xFixed = this.xFixed + ((!this.flags[0] ? -60 : 60) << 8);
                    GameWorld.objects[19].yFixed = this.yFixed;
                    GameWorld.objects[20].flags[3] = true;
                    GameWorld.objects[20].flip(!this.flags[0]);
                    GameWorld.objects[20].xFixed = this.xFixed + ((!this.flags[0] ? -80 : 80) << 8);
                    GameWorld.objects[20].yFixed = this.yFixed;
                    GameCanvas.eventFlags[17] = 4;
                    break;
                }
                if (GameCanvas.eventFlags[17] == 4) {
                    GameCanvas.setEvent(43);
                    GameCanvas.eventFlags[17] = 5;
                }
                break;
            }
            case 17: {
                // State 17 deactivates the unit once it is blocked ahead.
                if (this.blockedAhead(this.flags[0])) {
                    this.flags[3] = false;
                }
                break;
            }
        }
    }
    
    /**
     * Kind 27: melee, a three-step windup through 21 and 3, and a dash in 4-5. Defeat starts a
     * chain of timed prompts (7, 8, 10, 13, 15). A wrong key or timeout at 7, 8 or 10 returns to
     * state 5 with a tenth of the maximum hit points; 13 and 15 lead through 14 or 16 into the
     * closing state 20.
     */
    private void stepBoss() {
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (unit.collidesWith(this) && this.state != 21 && this.canAct(unit)) {
            unit.applyHit(GameCanvas.enemyAttack(true), unit.xFixed < this.xFixed, true);
        }
        int n;
        int n2;
        // counter holds the last special choice. 0 selects range 50 and the windup 21 next; any
        // other value selects range 80 and the dash 4. It is rerolled with randomInt(2) after each
        // special.
        if (this.counter == 0) {
            n = 50;
            n2 = 100;
        }
        else {
            n = 80;
            n2 = 100;
        }
        switch (this.state) {
            case 0: {
                if (GameCanvas.inputLocked || !this.nearPlayer()) {
                    break;
                }
                this.pushPlayer();
                if (!this.checkHit(unit) && GameCanvas.direction == 0 && this.animEnded()) {
                    if (this.probeRange(n, 0)) {
                        ++this.attackTimer;
                        if (this.attackTimer > 6) {
                            // On the 7th qualifying tick, randomInt(10) results 0-4 pick the
                            // special and 5-9 the plain attack 2.
                            if (GameConstants.randomInt(10) < 5) {
                                if (this.counter == 0) {
                                    this.setState(21, 1);
                                }
                                else {
                                    this.setState(4, 1);
                                }
                                this.counter = GameConstants.randomInt(2);
                            }
                            else {
                                this.setState(2, 1);
                            }
                            this.attackTimer = 0;
                        }
                        break;
                    }
                    if (this.withinDist(n2 << 8) && this.withinY(0) && this.canAct(unit) && !this.isFacing(unit)) {
                        this.flip(!this.flags[0]);
                        break;
                    }
                    ++this.phase;
                    if (this.phase > 6) {
                        this.setState(1, 1);
                        this.phase = 0;
                        this.resetWander();
                    }
                }
                break;
            }
            case 1: {
                if (GameCanvas.inputLocked) {
                    this.setState(0, 1);
                    break;
                }
                if (this.nearPlayer()) {
                    this.pushPlayer();
                    if (!this.checkHit(unit)) {
                        if (GameCanvas.direction != 0) {
                            this.setState(0, 1);
                            break;
                        }
                        if (this.probeRange(n, 0)) {
                            this.setState(0, 1);
                            break;
                        }
                        if (this.withinDist(n2 << 8) && this.withinY(0) && this.canAct(unit)) {
                            if (!this.isFacing(unit)) {
                                this.flip(!this.flags[0]);
                            }
                            break;
                        }
                        if (!this.blockedAhead(this.flags[0]) && !this.wanderDone() && !this.atLimit()) {
                            break;
                        }
                        this.flip(!this.flags[0]);
                        this.setState(0, 1);
                    }
                }
                break;
            }
            case 2: {
                this.pushPlayer();
                if (!this.checkHit(unit) && this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 3: {
                if (this.animEnded()) {
                    // Each windup in 21 adds to spawnedCount; after the third, state 3 returns to
                    // idle.
                    if (this.spawnedCount > 2) {
                        this.setState(0, 1);
                        this.spawnedCount = 0;
                        break;
                    }
                    this.setState(21, 1);
                    if (!this.isFacing(unit)) {
                        this.flip(!this.flags[0]);
                    }
                }
                break;
            }
            case 4: {
                this.pushPlayer();
                ++this.tickCount;
                if (this.tickCount > 10) {
                    this.setState(5, 1);
                    this.tickCount = 0;
                }
                break;
            }
            case 5: {
                this.pushPlayer();
                if (this.animEnded()) {
                    this.setState(0, 1);
                }
                break;
            }
            case 6: {
                this.pushPlayer();
                if (!this.checkHit(unit) && (++this.tickCount > 10 || this.target <= 0)) {
                    if (this.target <= 0) {
                        this.setState(7, 1);
                    }
                    else {
                        this.setState(0, 1);
                    }
                    this.tickCount = 0;
                }
                break;
            }
            case 7: {
                // At 7, while an active unit in a state below 3 is within 48 pixels, inputLocked
                // is cleared only around this unit's own keyDown test and set again afterwards.
                // The key helpers can see the press here while input stays locked otherwise.
                GameCanvas.tryDamage(3, this.slot);
                this.pushPlayer();
                if (this.withinDist(12288) && unit.state < 3) {
                    GameCanvas.inputLocked = false;
                    if (this.keyDown(true)) {
                        this.flip(unit.xFixed > this.xFixed);
                        unit.flip(unit.xFixed > this.xFixed);
                        GameCanvas.inputLocked = true;
                        this.setState(8, 1);
                        this.tickCount = 0;
                        GameCanvas.tryDamage(-1, -1);
                        break;
                    }
                    GameCanvas.inputLocked = true;
                }
                // After 100 ticks without the press, the unit returns to state 5 with a tenth of
                // enemyMaxHp(true).
                if (++this.tickCount > 100) {
                    this.setState(5, 1);
                    this.tickCount = 0;
                    GameCanvas.tryDamage(-1, -1);
                    this.target = GameCanvas.enemyMaxHp(true) / 10;
                    GameCanvas.inputLocked = false;
                }
                break;
            }
            case 8: {
                this.pushPlayer();
                // Prompt 2 or 4 depends on the side the active unit stands on. The matching new
                // turn press sends it into state 22 and this unit into 9; any other key fails.
                if (unit.xFixed < this.xFixed) {
                    GameCanvas.tryDamage(2, this.slot);
                }
                else {
                    GameCanvas.tryDamage(4, this.slot);
                }
                GameCanvas.inputLocked = false;
                if ((this.keyLeft(true) && unit.xFixed < this.xFixed) || (this.keyRight(true) && unit.xFixed > this.xFixed)) {
                    unit.flip(unit.xFixed > this.xFixed);
                    unit.switchUnit(0, 22);
                    this.setState(9, 1);
                    GameCanvas.tryDamage(-1, -1);
                    GameCanvas.inputLocked = true;
                    this.tickCount = 0;
                    break;
                }
                // keyBits not 0 means some other key was newly pressed this tick.
                if (GameCanvas.keyBits != 0) {
                    this.setState(5, 1);
                    this.target = GameCanvas.enemyMaxHp(true) / 10;
                    GameCanvas.inputLocked = false;
                    GameCanvas.tryDamage(-1, -1);
                    this.tickCount = 0;
                    break;
                }
                GameCanvas.inputLocked = true;
                if (++this.tickCount > 100) {
                    this.setState(5, 1);
                    this.target = GameCanvas.enemyMaxHp(true) / 10;
                    GameCanvas.inputLocked = false;
                    GameCanvas.tryDamage(-1, -1);
                    this.tickCount = 0;
                }
                break;
            }
            case 9: {
                if (this.animEnded()) {
                    this.setState(10, 1);
                }
                break;
            }
            case 10: {
                // While touching, the active unit is kept in its rest pose, and a down press hides
                // it and starts 12. When not touching, it is put into 21.
                if (this.touchesPlayer()) {
                    if (unit.state != GameCanvas.chosenWeaponClass) {
                        unit.switchUnit(0, GameCanvas.chosenWeaponClass);
                    }
                    GameCanvas.tryDamage(3, this.slot);
                    GameCanvas.inputLocked = false;
                    if (this.keyDown(true)) {
                        unit.flags[3] = false;
                        GameCanvas.inputLocked = true;
                        this.setState(12, 1);
                        this.tickCount = 0;
                        GameCanvas.tryDamage(-1, -1);
                        break;
                    }
                    if (GameCanvas.keyBits != 0) {
                        this.setState(5, 1);
                        this.target = GameCanvas.enemyMaxHp(true) / 10;
                        GameCanvas.inputLocked = false;
                        GameCanvas.tryDamage(-1, -1);
                        break;
                    }
                    GameCanvas.inputLocked = true;
                    if (++this.tickCount > 100) {
                        this.tickCount = 0;
                        this.setState(5, 1);
                        this.target = GameCanvas.enemyMaxHp(true) / 10;
                        GameCanvas.inputLocked = false;
                    }
                    break;
                }
                if (unit.state != 21) {
                    unit.switchUnit(0, 21);
                }
                break;
            }
            case 12: {
                if (this.animEnded()) {
                    this.setState(13, 1);
                    GameCanvas.tryDamage(5, this.slot);
                }
                break;
            }
            case 13: {
                GameCanvas.inputLocked = false;
                // An action press starts the mash in 15. Another key or 100 ticks lead to 14, a
                // timeout also placing the active unit 48 pixels away.
                if (this.keyAction(true)) {
                    GameCanvas.inputLocked = true;
                    this.setState(15, 1);
                    GameCanvas.tryDamage(-1, -1);
                    this.phase = 0;
                    this.tickCount = 0;
                    break;
                }
                if (GameCanvas.keyBits != 0) {
                    this.setState(14, 1);
                    GameCanvas.tryDamage(-1, -1);
                    this.tickCount = 0;
                    break;
                }
                GameCanvas.inputLocked = true;
                if (++this.tickCount > 100) {
                    unit.flags[3] = true;
                    unit.xFixed = this.xFixed + ((this.flags[0] ? -48 : 48) << 8);
                    unit.flip(!this.flags[0]);
                    this.setState(14, 1);
                    GameCanvas.tryDamage(-1, -1);
                    this.tickCount = 0;
                }
                break;
            }
            case 14:
            case 16: {
                // Both endings shake every tick. At the end input unlocks and state 20 starts
                // counting with counter 1.
                GameWorld.addShake(6);
                if (this.animEnded()) {
                    GameCanvas.inputLocked = false;
                    this.setState(20, 1);
                    this.counter = 1;
                }
                break;
            }
            case 15: {
                GameCanvas.tryDamage(5, this.slot);
                GameCanvas.inputLocked = false;
                // Each action press adds to phase, and the trail shows the count. The press that
                // finds phase already at 10 (the 11th) places the active unit 48 pixels away in 22
                // and ends in 16. Another key or 100 ticks also end in 16, but with hit points
                // reset to a tenth.
                if (this.keyAction(true)) {
                    if (this.phase++ >= 10) {
                        unit.flags[3] = true;
                        unit.xFixed = this.xFixed + ((this.flags[0] ? -48 : 48) << 8);
                        unit.flip(!this.flags[0]);
                        unit.switchUnit(0, 22);
                        this.setState(16, 1);
                        GameCanvas.tryDamage(-1, -1);
                        GameCanvas.inputLocked = true;
                        this.phase = 0;
                    }
                    this.trail.addFrame(this.xFixed >> 8, (this.yFixed >> 8) + this.hitbox[1] - 20, this.phase, 10);
                    break;
                }
                if (GameCanvas.keyBits != 0) {
                    unit.flags[3] = true;
                    unit.xFixed = this.xFixed + ((this.flags[0] ? -48 : 48) << 8);
                    unit.flip(!this.flags[0]);
                    unit.switchUnit(0, GameCanvas.chosenWeaponClass);
                    this.setState(16, 1);
                    this.target = GameCanvas.enemyMaxHp(true) / 10;
                    GameCanvas.tryDamage(-1, -1);
                    break;
                }
                if (++this.tickCount > 100) {
                    this.tickCount = 0;
                    unit.flags[3] = true;
                    unit.xFixed = this.xFixed + ((this.flags[0] ? -48 : 48) << 8);
                    unit.flip(!this.flags[0]);
                    unit.switchUnit(0, GameCanvas.chosenWeaponClass);
                    this.setState(16, 1);
                    this.target = GameCanvas.enemyMaxHp(true) / 10;
                    GameCanvas.tryDamage(-1, -1);
                    break;
                }
                GameCanvas.inputLocked = true;
                break;
            }
            case 17: {
                // Opening: shake and locked input until the active unit is within 60 pixels, then
                // event 55 and the break-free prompt of 18.
                GameWorld.addShake(3);
                GameCanvas.inputLocked = true;
                if (this.withinDist(15360)) {
                    GameCanvas.setEvent(55);
                    this.setState(18, 1);
                    GameCanvas.pressedAny = true;
                }
                break;
            }
            case 18: {
                GameCanvas.tryDamage(2, -1);
                // As in stepAi 15: holding the direction away from the active unit's facing breaks
                // free once (phase 0 to 1).
                if (this.phase <= 0 && ((this.keyLeftRight(false) && !unit.flags[0]) || (this.keyRightLeft(false) && unit.flags[0]))) {
                    unit.switchUnit(0, 22);
                    GameCanvas.tryDamage(-1, -1);
                    GameCanvas.pressedAny = false;
                    this.phase = 1;
                }
                if (this.animEnded()) {
                    GameCanvas.tryDamage(-1, -1);
                    this.setState(19, 1);
                }
                break;
            }
            case 19: {
                if (this.animEnded()) {
                    this.setState(0, 1);
                    GameCanvas.inputLocked = false;
                }
                break;
            }
            case 20: {
                // counter drives the ending: wait, show the message, save, then leave the stage
                if (this.counter >= 1) {
                    if (this.counter < 200) {
                        ++this.counter;
                    }
                    if (this.counter == 200) {
                        GameCanvas.eventActive = true;
                        this.counter = 201;
                        break;
                    }
                    if (this.counter == 201 && !GameCanvas.eventActive) {
                        GameCanvas.addExp(true);
                        if (GameCanvas.getItemField(GameCanvas.itemData, 5, 17 + GameCanvas.selectedIndex, 0) == 0) {
                            GameCanvas.showMessage(10 + GameCanvas.selectedIndex + 400);
                        }
                        this.counter = 202;
                        TileMap.firstDraw = true;
                        break;
                    }
                    if (this.counter == 202) {
                        GameCanvas.pageIndex = 0;
                        GameCanvas.selectedLevel = 3;
                        GameCanvas.busy2 = true;
                    }
                }
                break;
            }
            case 21: {
                this.pushPlayer();
                ++this.tickCount;
                if (this.tickCount > 10) {
                    this.setState(3, 1);
                    this.tickCount = 0;
                    ++this.spawnedCount;
                }
                break;
            }
        }
    }
    
    boolean checkHit(final Unit unit) {
        final Unit hitter = GameWorld.findCollisionPartner(this);
        if (hitter == null) {
            return false;
        }
        GameCanvas.dirty = true;
        if (this.waitTimer != 0) {
            return false;
        }
        if (this.kind == 27) {
            GameCanvas.addHits(1);
        }
        else if (this.state != 3 && this.state != 4 && this.state != 5 && this.state != 7) {
            if (GameCanvas.counter == 0) {
                GameCanvas.addHits(1);
            }
        }
        else {
            GameCanvas.addHits(1);
        }
        this.waitTimer = 3;
        int reaction = 0;
        switch (hitter.kind) {
            case 1: {
                this.applyDamage(cMIDlet.game.getAttackPower());
                switch (hitter.state) {
                    case 0:
                    case 1:
                    case 3:
                    case 5: {
                        this.spawnFollower(2, hitter.flags[0]);
                        break;
                    }
                    case 2: {
                        this.spawnFollower(0, hitter.flags[0]);
                        break;
                    }
                    case 4:
                    case 6: {
                        this.spawnFollower(1, hitter.flags[0]);
                        break;
                    }
                    case 7: {
                        this.spawnFollower(3, hitter.flags[0]);
                        reaction = 1;
                        break;
                    }
                }
                break;
            }
            case 2: {
                this.applyDamage(cMIDlet.game.getAttackPower());
                switch (hitter.state) {
                    case 0:
                    case 1: {
                        this.spawnFollower(0, hitter.flags[0]);
                        break;
                    }
                    case 2: {
                        this.spawnFollower(2, hitter.flags[0]);
                        break;
                    }
                    case 3: {
                        this.spawnFollower(2, hitter.flags[0]);
                        reaction = 1;
                        break;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        this.spawnFollower(3, hitter.flags[0]);
                        break;
                    }
                    case 7: {
                        this.spawnFollower(1, hitter.flags[0]);
                        reaction = 1;
                        break;
                    }
                    case 8: {
                        this.spawnFollower(2, hitter.flags[0]);
                        reaction = 2;
                        break;
                    }
                }
                break;
            }
            case 3: {
                this.applyDamage(cMIDlet.game.getAttackPower());
                this.spawnFollower(3, hitter.flags[0]);
                if (hitter.kind == 3 && hitter.flags[3]) {
                    if (hitter.state == 3) {
                        reaction = 1;
                        break;
                    }
                    if (hitter.state == 2) {
                        hitter.setState(3, 1);
                    }
                }
                break;
            }
            case 4: {
                this.applyDamage(cMIDlet.game.getAttackPower() * 2);
                this.spawnFollower(3, hitter.flags[0]);
                switch (hitter.state) {
                    case 1: {
                        reaction = 1;
                        break;
                    }
                    case 2: {
                        reaction = 1;
                        break;
                    }
                }
                break;
            }
        }
        switch (this.kind) {
            case 9:
                this.target = 100;
                // falls through
            case 7:
            case 13:
            case 14:
            case 20:
            case 22:
            case 24:
            case 25: {
                this.reactToHit(hitter, reaction, false, -1, -1);
                break;
            }
            case 17:
            case 29: {
                this.reactToHit(hitter, reaction, true, 15, 30);
                break;
            }
            case 27: {
                if (GameConstants.randomInt(100) >= 80 && hitter.kind != 4 && this.target > 0) {
                    if (GameConstants.randomInt(2) == 0) {
                        this.setState(21, 1);
                    }
                    else {
                        this.setState(4, 1);
                    }
                    this.tickCount = 0;
                    break;
                }
                this.setState(6, 1);
                break;
            }
            case 28: {
                this.reactToHit(hitter, reaction, true, 11, 30);
                break;
            }
            case 30: {
                this.reactToHit(hitter, reaction, true, 14, 50);
                this.attackTimer = 0;
                break;
            }
        }
        return true;
    }
    
    private void reactToHit(final Unit hitter, final int reaction, final boolean mayCounter, final int counterState, final int counterChance) {
        if (this.state != 4 && this.state != 5 && this.state != 7) {
            if (reaction == 0) {
                if (mayCounter) {
                    if (this.target > 0 && (this.state < 3 || this.state > 9) && GameConstants.randomInt(100) < counterChance) {
                        this.setState(counterState, 1);
                    }
                    else {
                        this.setState(3, 1);
                    }
                }
                else {
                    this.setState(3, 1);
                }
            }
            else if (reaction == 1 && this.state < 4) {
                this.flip(this.xFixed < hitter.xFixed);
                this.setState(4, 1);
            }
            else if (reaction == 2) {
                this.flip(this.xFixed < hitter.xFixed);
                this.setState(8, 1);
            }
        }
        else if (reaction == 2) {
            this.setState(8, 1);
        }
        else {
            this.setState(7, 1);
        }
    }
    
    private void applyDamage(final int n) {
        if (this.kind == 12) {
            return;
        }
        this.target -= n;
        this.trail.addDamage(this.xFixed >> 8, (this.yFixed >> 8) + this.hitbox[1], n, n > GameCanvas.getBaseAttackPower());
        if (this.kind == 13 || this.kind == 17 || this.kind == 18 || this.kind == 21 || this.kind == 22 || this.kind == 27 || this.kind == 28 || this.kind == 29 || this.kind == 30) {
            GameCanvas.setBossHp(this.target);
        }
    }
    
    int[] getHitbox() {
        if (this.hitbox == null) {
            this.computeHitbox();
        }
        return this.hitbox;
    }
    
    // keeps the player from walking through this unit
    boolean pushPlayer() {
        if (!this.flags[3]) {
            return false;
        }
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (this.kind != 12 && (unit.state == 15 || unit.state == 23)) {
            return false;
        }
        if (this.yFixed + (this.hitbox[1] << 8) > unit.yFixed + (unit.hitbox[3] << 8)) {
            return false;
        }
        if (this.yFixed + (this.hitbox[3] << 8) < unit.yFixed + (unit.hitbox[1] << 8)) {
            return false;
        }
        if (this.xFixed > unit.xFixed) {
            final int edge = this.xFixed + (this.hitbox[0] - unit.getHitbox()[2] << 8);
            if (unit.xFixed > edge) {
                if (unit.xFixed - edge > 2048) {
                    unit.xFixed -= 2048 + unit.velX;
                }
                else {
                    unit.xFixed = edge;
                }
                unit.probeHorizontal(-1, false);
                return true;
            }
        }
        else {
            final int edge = this.xFixed + (this.hitbox[2] - unit.getHitbox()[0] << 8);
            if (unit.xFixed < edge) {
                if (edge - unit.xFixed > 2048) {
                    unit.xFixed += 2048 - unit.velX;
                }
                else {
                    unit.xFixed = edge;
                }
                unit.probeHorizontal(1, false);
                return true;
            }
        }
        return false;
    }
    
    boolean touchesPlayer() {
        if (!this.flags[3]) {
            return false;
        }
        final Unit unit = GameWorld.objects[GameCanvas.activeIndex];
        if (this.yFixed + (this.hitbox[1] << 8) > unit.yFixed + (unit.hitbox[3] << 8)) {
            return false;
        }
        if (this.yFixed + (this.hitbox[3] << 8) < unit.yFixed + (unit.hitbox[1] << 8)) {
            return false;
        }
        if (this.xFixed > unit.xFixed) {
            final int edge = this.xFixed + (this.hitbox[0] - unit.getHitbox()[2] << 8);
            if (unit.xFixed >= edge) {
                return true;
            }
        }
        else {
            final int edge = this.xFixed + (this.hitbox[2] - unit.getHitbox()[0] << 8);
            if (unit.xFixed <= edge) {
                return true;
            }
        }
        return false;
    }
    
    // true when the attack box of the given unit overlaps this unit
    boolean collidesWith(final Unit unit) {
        final int[] box = unit.getAttackBox();
        return this.overlapsBox(unit.xFixed, unit.yFixed, box, 0);
    }
    
    boolean overlapsFixedBox(final int x, final int y, final byte[] box, final int margin) {
        final byte[] own = { -14, -45, 14, 0 };
        final int dx = x - this.xFixed >> 8;
        final int dy = y - this.yFixed >> 8;
        if (dx + box[0] <= own[2] + margin && dy + box[1] <= own[3] + margin) {
            return dx + box[2] >= own[0] - margin && dy + box[3] >= own[1] - margin;
        }
        return false;
    }
    
    boolean overlapsBox(final int x, final int y, final int[] box, final int margin) {
        if (box[0] == box[2]) {
            return false;
        }
        final int[] own = this.getHitbox();
        final int dx = x - this.xFixed >> 8;
        final int dy = y - this.yFixed >> 8;
        if (dx + box[0] <= own[2] + margin && dy + box[1] <= own[3] + margin) {
            return dx + box[2] >= own[0] - margin && dy + box[3] >= own[1] - margin;
        }
        return false;
    }
    
    boolean touches(final Unit unit) {
        return this.overlapsBox(unit.xFixed, unit.yFixed, unit.getHitbox(), 0);
    }
    
    int[] getAttackBox() {
        final byte[] frameTable = this.anim.frameTable;
        for (int i = 0; i < 4; ++i) {
            this.tmpHitbox[i] = 0;
        }
        if (this.frame != -1 && frameTable != null) {
            frameTable[this.frame * 8 + 4 + 1] &= 0xFF;
            frameTable[this.frame * 8 + 4 + 3] &= 0xFF;
            if (frameTable[this.frame * 8 + 4 + 2] > 0) {
                frameTable[this.frame * 8 + 4 + 2] &= 0xFF;
            }
            if (frameTable[this.frame * 8 + 4] > 0) {
                frameTable[this.frame * 8 + 4] &= 0xFF;
            }
            if (this.flags[0]) {
                this.tmpHitbox[0] = -frameTable[this.frame * 8 + 4 + 2];
                this.tmpHitbox[2] = -frameTable[this.frame * 8 + 4];
            }
            else {
                this.tmpHitbox[0] = frameTable[this.frame * 8 + 4];
                this.tmpHitbox[2] = frameTable[this.frame * 8 + 4 + 2];
            }
            this.tmpHitbox[1] = frameTable[this.frame * 8 + 4 + 1];
            this.tmpHitbox[3] = frameTable[this.frame * 8 + 4 + 3];
        }
        return this.tmpHitbox;
    }
    
    void holdAnim(final boolean b) {
        if (b) {
            this.frameTick = -1;
        }
        else {
            this.holdAtEnd = true;
        }
    }
    
    void applyHit(final int n, final boolean b, final boolean b2) {
        if (GameCanvas.cooldown2 > 0) {
            return;
        }
        if (n > 0) {
            int damage = n - cMIDlet.game.getDefense();
            if (damage <= 0) {
                damage = 1;
            }
            this.trail.addDamage(this.xFixed >> 8, (this.yFixed >> 8) + this.hitbox[1] - this.hitbox[3], damage, false);
            GameCanvas.cooldown -= damage;
        }
        GameCanvas.addRage(5);
        final int variant = b2 ? 1 : 0;
        if (b) {
            if (!this.flags[0]) {
                this.switchUnit(0, 9 + variant);
            }
            else {
                this.switchUnit(0, 11 + variant);
            }
        }
        else if (this.flags[0]) {
            this.switchUnit(0, 9 + variant);
        }
        else {
            this.switchUnit(0, 11 + variant);
        }
        GameCanvas.cooldown2 = 30;
    }
}
