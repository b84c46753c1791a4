/*
 * Runs line-based game scripts, each registered script getting one step per frame from update().
 * step() first checks a chain of waits before it dispatches the current opcode: sleep, the dialog,
 * choice and stage flags, a timer wait, the screen fade, an actor animation, an actor path and a
 * pending focus scroll. Each handler reads the line's integer and string arguments through
 * separate indexes and acts through ScriptOps and GameSettings on the board, roles, tasks,
 * counters and variables; jump handlers move the line pointer. registerScript runs a script's
 * first step through the static instance, so an interpreter must be constructed first. saveState
 * writes the persistent scripts as id, owner role id and current line.
 */
package com.bravalix.marble.script.interpreter;

import com.badlogic.gdx.Gdx;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.BaseScreen;
import com.bravalix.marble.core.ScreenLayer;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.script.event.ScriptActionResult;
import com.bravalix.marble.script.event.ScriptTimer;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.script.interpreter.vars.Expression;
import com.bravalix.marble.script.interpreter.vars.Variable;
import com.bravalix.marble.script.quest.Counter;
import com.bravalix.marble.script.quest.Task;
import com.bravalix.marble.core.storage.StateSaveable;
import com.bravalix.marble.core.storage.StateWriter;
import com.bravalix.marble.script.state.WaitState;
import com.bravalix.marble.core.util.GameUtils;
import com.bravalix.marble.entity.AnimatedEntity;
import com.bravalix.marble.entity.Role;
import com.bravalix.marble.core.world.map.BoardMap;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Implements StateSaveable so persistent scripts can be saved; its per-frame state (current actor,
 * pending animation, wait state, value stack) is shared by every script it steps.
 */
public class ScriptInterpreter implements StateSaveable {
    /**
     * The last interpreter constructed; registerScript steps new scripts through it, so it is null
     * until a constructor has run.
     */
    private static ScriptInterpreter instance;
    private static Hashtable registry = new Hashtable();
    /**
     * Every registered script in registration order; update() steps them in this order while
     * unregisterScript may remove entries during that loop.
     */
    public static Vector scripts = new Vector();
    /**
     * Animation of an actor created with its wait flag set; step() holds the script until it
     * reports finished, then clears it.
     */
    public FrameAnimation pendingActor;
    /**
     * Role chosen by the latest opcode that looks a role up by id; it becomes null when the id is
     * not found, which also lifts the path wait in step().
     */
    public Role currentActor;
    /**
     * Opcode of the last line that finished dispatch; case 52 returns before it is recorded.
     */
    public int lastOpcode;
    /**
     * Set by findTimer. step() waits while it is active, then drops it.
     */
    public WaitState waitState;
    private ScriptExtension extension;
    /**
     * Operand and return-line stack for opcodes 61, 62 and 63; it belongs to the interpreter, so
     * all scripts push to and pop from the same stack.
     */
    private Stack valueStack = new Stack();
    private BaseScreen engine;

    /** The game's handler for opcode 71. */
    public void setExtension(ScriptExtension extension) {
        this.extension = extension;
    }

    /**
     * Seeds the global variable table before publishing itself as the static instance, so a script
     * registered afterwards finds the built-in names already defined.
     */
    public ScriptInterpreter(BaseScreen engine) {
        this.engine = engine;
        this.initVariables();
        instance = this;
    }

    /**
     * Opcode 80: places a role at the given x and y through ScriptOps.placeRole, and an unknown
     * role id does nothing; unlike setPosition, no half-view offset is added.
     */
    private void setActorAt(Script script) {
        int roleId = script.getInt(0);
        int x = script.getInt(1);
        int y = script.getInt(2);
        Role role = this.engine.world.board.roles.findRole(roleId);
        if(role != null) {
            ScriptOps.placeRole(role, x, y);
        }

    }

    /**
     * Opcode 13. The countdown runs in step(), which subtracts AssetPaths.frameTime each frame and
     * goes on once the time drops below zero; with a duration of 100 and a frame time of 50 it
     * goes 100, 50, 0, -50, so two frames pass paused and the third runs on.
     */
    private void sleepScript(Script script) {
        int duration = script.getInt(0);
        script.sleeping = true;
        script.sleepTime = (long)duration;
    }

    /**
     * Opcode 38. The name comes from the string arguments and the numbers from the integer
     * arguments, which are indexed separately, so getString(0) and getInt(0) are different values.
     * A non-zero sixth integer makes step() wait for the new entity's animation.
     */
    private void createActor(Script script) {
        String name = script.getString(0);
        int arg0 = script.getInt(0);
        int arg1 = script.getInt(1);
        int arg2 = script.getInt(2);
        int arg3 = script.getInt(3);
        int arg4 = script.getInt(4);
        boolean waitForAnimation = script.getInt(5) != 0;
        AnimatedEntity entity = ScriptOps.createActor(this.engine, name, arg0, arg1, arg2, arg3, arg4);
        if(waitForAnimation) {
            this.pendingActor = entity.animation;
        }

    }

    /**
     * Opcode 40; while sound is off in GameSettings nothing is played, but the line still
     * advances.
     */
    private void playSound(Script script) {
        Gdx.app.debug("cat-engine", "ScInterPreter.PlaySound()");
        String name = script.getString(0);
        int arg0 = script.getInt(0);
        if(GameSettings.soundEnabled) {
            ScriptOps.playSound(this.engine, name, arg0);
        }

    }

    /**
     * Opcode 59, like createActor but with two names and the wait flag in the fifth integer
     * argument.
     */
    private void createNamedActor(Script script) {
        String first = script.getString(0);
        String second = script.getString(1);
        int arg0 = script.getInt(0);
        int arg1 = script.getInt(1);
        int arg2 = script.getInt(2);
        int arg3 = script.getInt(3);
        boolean waitForAnimation = script.getInt(4) != 0;
        ScriptActionResult result = ScriptOps.createNamedActor(this.engine, first, second, arg0, arg1, arg2, arg3);
        if(waitForAnimation) {
            this.pendingActor = result.animation;
        }

    }

    /**
     * Opcode 20; the task is looked up by its integer id.
     */
    private void acceptTask(Script script) {
        Task task = ScriptOps.getTask(script.getInt(0));
        // A task is accepted only from state 0. Any other state, or an unknown id, is just logged.
        if(task == null) {
            Gdx.app.debug("cat-engine", "脚本逻辑错误：未领取此任务！");
        } else if(task.state == 0) {
            task.accept();
        } else {
            Gdx.app.debug("cat-engine", "脚本逻辑错误：已经领取任务！");
        }

    }

    /**
     * Opcode 30. A name that ScriptOps.findVariable resolves is updated in place; otherwise a new
     * global with that name is created to hold the draw.
     */
    private void setRandomVar(Script script) {
        String name = script.getString(0);
        int min = script.getInt(0);
        int max = script.getInt(1);
        Variable variable = ScriptOps.findVariable(script, name);
        if(variable == null) {
            variable = new Variable(name, 0);
            GameSettings.globalVars.put(name, variable);
        }

        variable.setValue(GameUtils.randomRange(min, max));
        Gdx.app.debug("cat-engine", "random " + variable.getValue());
    }

    /**
     * Opcode 32.
     */
    private void clearBackground(Script script) {
        int arg0 = script.getInt(0);
        ScriptOps.clearBackground(this.engine, arg0);
    }

    /**
     * Opcode 19: waits for a key. With no integer arguments any non-zero GameSettings.lastKey is
     * accepted; with arguments only a key equal to one of them is. On acceptance the key is stored
     * under the first built-in variable name, and scanningKey and lastKey are both cleared.
     */
    private void scanKey(Script script) {
        int keyCount = script.intArgs[script.line].length;
        // Raised on each pass through this line and lowered only when a key is accepted.
        GameSettings.scanningKey = true;
        if(keyCount == 0) {
            if(GameSettings.lastKey != 0) {
                int key = GameSettings.lastKey;
                // Whether findVariable returns an existing variable or a new one is made, it is
                // put under the same name in the global table.
                Variable variable = ScriptOps.findVariable(script, ScriptConstants.variableNames[0]);
                if(variable == null) {
                    variable = new Variable(ScriptConstants.variableNames[0], key);
                } else {
                    variable.setValue(key);
                }

                GameSettings.globalVars.put(ScriptConstants.variableNames[0], variable);
                GameSettings.scanningKey = false;
                GameSettings.lastKey = 0;
            } else {
                // stay on this line until a key arrives
                --script.line;
            }
        } else {
            // For example, arguments 5 and 8 accept a lastKey of 8 and keep waiting on 7.
            int[] keys = new int[keyCount];

            for(int i = 0; i < keys.length; ++i) {
                keys[i] = script.getInt(i);
            }

            boolean matched = false;

            int key;
            for(key = 0; key < keys.length; ++key) {
                if(GameSettings.lastKey == keys[key]) {
                    matched = true;
                }
            }

            if(!matched) {
                // Because the line does not move forward, a script in continuous mode also ends
                // its same-frame chain here.
                --script.line;
            } else {
                key = GameSettings.lastKey;
                Variable variable = ScriptOps.findVariable(script, ScriptConstants.variableNames[0]);
                if(variable == null) {
                    variable = new Variable(ScriptConstants.variableNames[0], key);
                } else {
                    variable.setValue(key);
                }

                GameSettings.globalVars.put(ScriptConstants.variableNames[0], variable);
                GameSettings.scanningKey = false;
                GameSettings.lastKey = 0;
            }
        }

        // After an accepted key lastKey is already cleared, so this logs 0.
        Gdx.app.debug("cat-engine", "scan key=" + GameSettings.lastKey);
    }

    /**
     * Opcode 75.
     */
    private void setScreenFlag(Script script) {
        int arg0 = script.getInt(0);
        int arg1 = script.getInt(1);
        ScriptOps.setScreenFlag(this.engine, arg0, arg1);
    }

    /**
     * Opcode 8: turns view-centred script coordinates into board coordinates, then stores the
     * offset from the actor as its pending motion. With a view width of 240 and an x argument of
     * 10, targetX is 130, and an actor at x 100 gets pendX 30.
     */
    private void moveActor(Script script) {
        int roleId = script.getInt(0);
        this.currentActor = this.engine.world.board.roles.findRole(roleId);
        if(this.currentActor != null) {
            int targetX = script.getInt(1) + (this.engine.world.board.getViewWidth() >> 1);
            int targetY = script.getInt(2) + (this.engine.world.board.getViewHeight() >> 1);
            float dx = (float)targetX - this.currentActor.x;
            float dy = (float)targetY - this.currentActor.y;
            this.currentActor.pendX = dx;
            this.currentActor.pendY = dy;
            Gdx.app.debug("cat-engine", "move x=" + dx + " y=" + dy);
        }

    }

    /**
     * Opcode 22: shows the engine screen at the given index of its screens list; the index must be
     * in range.
     */
    private void showScreenLayer(Script script) {
        int index = script.getInt(0);
        ScreenLayer screen = (ScreenLayer)this.engine.screens.elementAt(index);
        this.engine.showLayer(screen, -1, true, true, true);
        Gdx.app.debug("cat-engine", "不建议使用!");
    }

    /**
     * Opcode 39; the third integer is read as a boolean, non-zero meaning true.
     */
    private void setFlag(Script script) {
        int arg0 = script.getInt(0);
        int arg1 = script.getInt(1);
        boolean value = script.getInt(2) != 0;
        ScriptOps.setFlag(this.engine, arg0, arg1, value);
    }

    /**
     * Opcode 7: makes the role current and sets its state; later actor opcodes and the path wait
     * in step() act on this role.
     */
    private void selectActor(Script script) {
        int roleId = script.getInt(0);
        this.currentActor = this.engine.world.board.roles.findRole(roleId);
        if(this.currentActor != null) {
            this.currentActor.setState(script.getInt(1));
        }

    }

    /**
     * Opcode 44.
     */
    private void setFlagPair(Script script) {
        int arg0 = script.getInt(0);
        int arg1 = script.getInt(1);
        ScriptOps.setFlagPair(this.engine, arg0, arg1);
    }

    /**
     * Opcode 5: moves the role at once to the view-centred position, then tells the board whether
     * it moved down.
     */
    private void setPosition(Script script) {
        int roleId = script.getInt(0);
        this.currentActor = this.engine.world.board.roles.findRole(roleId);
        if(this.currentActor != null) {
            float oldY = this.currentActor.y;
            Gdx.app.debug("cat-engine", "setpos owner=" + this.currentActor.roleId);
            this.currentActor.x = (float)(script.getInt(1) + (this.engine.world.board.getViewWidth() >> 1));
            this.currentActor.y = (float)(script.getInt(2) + (this.engine.world.board.getViewHeight() >> 1));
            BoardMap board = this.engine.world.board;
            Role actor = this.currentActor;
            // movedDown is true only when the new y is larger: old 50 and new 80 give deltaY -30
            // and true, while an equal or smaller y gives false.
            float deltaY = oldY - this.currentActor.y;
            boolean movedDown;
            if(deltaY == 0.0F) {
                movedDown = false;
            } else if(deltaY < 0.0F) {
                movedDown = true;
            } else {
                movedDown = false;
            }

            board.push(actor, movedDown);
            // Marks the board for redraw after the move.
            this.engine.world.board.dirty = true;
            Gdx.app.debug("cat-engine", "setpos loc=" + this.currentActor.x + " " + this.currentActor.y);
        }

    }

    /**
     * Opcode 28; an unknown role id leaves currentActor null and sets nothing.
     */
    private void setActorTask(Script script) {
        int roleId = script.getInt(0);
        this.currentActor = this.engine.world.board.roles.findRole(roleId);
        if(this.currentActor != null) {
            this.currentActor.taskId = script.getInt(1);
        }

    }

    /**
     * Opcode 72: passes the first four integer arguments unchanged.
     */
    private void setRegionFlags(Script script) {
        ScriptOps.setRegionFlags(this.engine, script.getInt(0), script.getInt(1), script.getInt(2), script.getInt(3));
    }

    /**
     * Opcode 50.
     */
    private void setMapTile(Script script) {
        int arg0 = script.getInt(0);
        int arg1 = script.getInt(1);
        int arg2 = script.getInt(2);
        ScriptOps.setMapTile(this.engine.world, arg0, arg1, arg2);
    }

    /**
     * Opcode 9. The speaker's name comes from GameSettings.characters at the first integer
     * argument, which must be a valid index; the shown text is "D", that name, a full-width colon
     * and the first string argument.
     */
    private void showDialog(Script script) {
        String text = script.getString(0);
        int speaker = script.getInt(0);
        ScriptOps.showDialog(script, speaker, script.getInt(1), "D" + GameSettings.characters[speaker].name + "：" + text);
    }

    /**
     * Opcode 17: the first three string arguments go to ScriptOps.showOptions.
     */
    private void showOptions(Script script) {
        ScriptOps.showOptions(script, script.getString(0), script.getString(1), script.getString(2));
    }

    /**
     * Opcode 35.
     */
    private void setBoolFlag(Script script) {
        ScriptOps.setBoolFlag(script.getString(0), script.getInt(0) != 0);
    }

    /**
     * Opcode 15. The first string is the title and each later string is one choice, so four
     * strings give three choices; at least one string is needed for the array length.
     */
    private void showChoices(Script script) {
        String title = script.getString(0);
        String[] choices = new String[script.stringArgs[script.line].length - 1];

        for(int i = 0; i < choices.length; ++i) {
            choices[i] = script.getString(i + 1);
        }

        ScriptOps.showChoices(script, title, choices);
    }

    /**
     * Opcode 11.
     */
    private void showStage(Script script) {
        ScriptOps.showStage(this.engine, script);
    }

    /**
     * Opcode 41.
     */
    private void resetBoard(Script script) {
        ScriptOps.resetBoard(this.engine);
    }

    /**
     * Opcode 74: stops and removes every timer whose name equals the first string argument. After
     * a removal at index i the index steps back so the element that moved into slot i is checked
     * too; with timers A, A, B and name A both A entries go.
     */
    private void removeObjects(Script script) {
        String name = script.getString(0);

        for(int i = 0; i < GameSettings.timers.size(); ++i) {
            ScriptTimer timer = (ScriptTimer)GameSettings.timers.elementAt(i);
            if(name.equals(timer.name)) {
                timer.stop();
                GameSettings.timers.removeElementAt(i);
                --i;
            }
        }

    }

    /**
     * Any operator other than +, - and * is taken as division, which is integer division
     * truncating toward zero: 7 / 2 gives 3 and -7 / 2 gives -3, and a zero divisor throws
     * ArithmeticException.
     */
    private static int calcOp(int left, int right, String operator) {
        return operator.equals("+")?left + right:(operator.equals("-")?left - right:(operator.equals("*")?left * right:left / right));
    }

    /**
     * A token that starts with a digit, or with a minus sign and a digit, is parsed as a number.
     * Otherwise the script variable is tried first, then the counter. If neither is found, the
     * value is 0.
     */
    private static int evalOperand(Script script, String operand) {
        int value = 0;
        // The digit test looks at index 1 only when the token is longer than one character and
        // starts with '-', so "-5" parses as -5 while a lone "-" goes to the lookups.
        if(Character.isDigit(operand.charAt(operand.length() > 1 && operand.charAt(0) == '-' ? 1 : 0))) {
            value = Integer.parseInt(operand);
        } else {
            Variable variable = ScriptOps.findVariable(script, operand);
            if(variable != null) {
                value = variable.getValue();
            } else {
                Counter counter = ScriptOps.findCounter(operand);
                if(counter != null) {
                    value = counter.getValue();
                } else {
                    Gdx.app.debug("cat-engine", "get null of calc var");
                }
            }
        }

        return value;
    }

    public static Script loadScript(String name, Role owner, boolean flag) {
        return null;
    }

    /**
     * Opcode 24: spawns a role on the board from an animation file named by the first string
     * argument. An x or y of -1 picks a cell at random instead.
     */
    private void moveActorTo(Role role, Script script) {
        int arg0 = script.getInt(0);
        int x = script.getInt(1);
        int y = script.getInt(2);
        int arg3 = script.getInt(3);
        int arg4 = script.getInt(4);
        if(x == -1 || y == -1) {
            // pick a random free cell
            x = GameUtils.random() % (this.engine.world.board.cols >> 1);

            // x is taken modulo half the column count and y modulo half the row count, and both
            // are drawn again until grid[y][x] is 0.
            for(y = GameUtils.random() % (this.engine.world.board.rows >> 1); this.engine.world.board.grid[y][x] != 0; y = GameUtils.random() % (this.engine.world.board.rows >> 1)) {
                x = GameUtils.random() % (this.engine.world.board.cols >> 1);
            }

            Gdx.app.debug("cat-engine", "x=" + x + " y=" + y);
        }

        String path = AssetPaths.animationPath + script.getString(0);
        boolean arg5 = script.getInt(5) != 0;
        int arg6 = script.getInt(6);
        boolean arg7 = script.getInt(7) != 0;
        ScriptOps.spawnRole(this.engine.world.board, x, y, arg3, arg4, arg0, arg5, path, arg6, arg7);
        Gdx.app.debug("cat-engine", path);
    }

    /**
     * Adds a script that is not yet in the list, marks it running, resets it and runs its first
     * step at once through the static instance. A script already in the list is left as it is and
     * only logged.
     */
    public static void registerScript(Script script) {
        if(!scripts.contains(script)) {
            script.running = true;
            script.reset();
            scripts.addElement(script);
            Gdx.app.debug("cat-engine", "===================reg================");

            instance.step(script);

            // Clears idle when any registered script is running, so a check of GameSettings.idle
            // in the same frame sees work pending.
            for(int i = 0; i < scripts.size(); ++i) {
                if(((Script)scripts.elementAt(i)).running) {
                    GameSettings.idle = false;
                    break;
                }
            }
        } else {
            Gdx.app.debug("cat-engine", "script have been reg-ed already");
        }

    }

    // step() advances the line after each opcode, so land one line before the target
    private void jumpTo(Script script, int line) {
        script.line = line - 1;
    }

    // Evaluates a postfix expression and assigns the result to the target named by the first token.
    private static void evalExpression(Script script, String[] tokens) {
        // For tokens a 3 4 + 2 *, the plus pops 4 as right and 3 as left and pushes "7", the star
        // gives "14", and 14 is assigned to a. Results are pushed back as text, so every operand,
        // computed or not, passes through evalOperand.
        Stack stack = new Stack();
        Expression target = ScriptOps.resolveTarget(script, tokens[0]);

        for(int i = 1; i < tokens.length; ++i) {
            String token = tokens[i];
            if(isOperator(token)) {
                // The right operand is popped first: 10 3 - gives 7, not -7.
                String rightText = (String)stack.pop();
                int right = evalOperand(script, rightText);
                String leftText = (String)stack.pop();
                int left = evalOperand(script, leftText);
                int result = calcOp(left, right, token);
                stack.push(Integer.toString(result));
            } else {
                stack.push(token);
            }
        }

        // A one-token expression such as a 5 assigns 5, or the value of a named variable or
        // counter.
        String resultText = (String)stack.pop();
        target.assign(evalOperand(script, resultText));
    }

    private static boolean isOperator(String token) {
        return token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/");
    }

    /**
     * Opcode 48: passes the world's current camera target along with the argument.
     */
    private void setCameraTarget(Script script) {
        int arg0 = script.getInt(0);
        ScriptOps.setCameraTarget(this.engine.world, arg0, this.engine.world.cameraTarget);
    }

    /**
     * Opcode 51: if ScriptOps returns null, step() has nothing to wait on.
     */
    private void findTimer(Script script) {
        String name = script.getString(0);
        this.waitState = ScriptOps.findTimer(this.engine, name);
    }

    /**
     * Opcode 46: the view-centred target goes to ScriptOps.moveRoleTo instead of being stored as a
     * pending offset.
     */
    private void moveActorRelative(Script script) {
        int roleId = script.getInt(0);
        this.currentActor = this.engine.world.board.roles.findRole(roleId);
        if(this.currentActor != null) {
            int targetX = script.getInt(1) + (this.engine.world.board.getViewWidth() >> 1);
            int targetY = script.getInt(2) + (this.engine.world.board.getViewHeight() >> 1);
            ScriptOps.moveRoleTo(this.currentActor, targetX, targetY);
        }

    }

    // Runs the current line of a script; returns early while the script has to wait.
    private void step(Script script) {
        // A stopped script is removed here, on the pass after it stopped, and its temporary
        // variables are cleared.
        if(script.running) {
            // Persistent scripts can keep running while the game still counts as idle.
            if(!script.persistent) {
                GameSettings.idle = false;
            }

            // The line at index lineCount - 1 is not dispatched; reaching it stops the script.
            if(script.line < script.lineCount - 1) {
                script.running = true;
                if(script.sleeping) {
                    // The frame that takes sleepTime below zero goes on through the waits and can
                    // run the next line.
                    script.sleepTime -= (long)AssetPaths.frameTime;
                    if(script.sleepTime < 0L) {
                        script.sleeping = false;
                    } else {
                        return;
                    }
                }

                // In continuous mode, set by opcode 49, every wait below is skipped: dialog,
                // choice, stage, timer, fade, animation, path and focus scroll.
                if(!script.ignoreWaits) {
                    // Dialog, choice and stage waits are global flags, so one open wait holds
                    // every script that does not ignore waits; opcodes 10, 12 and 16 lower them.
                    if(!GameSettings.dialogWait && !GameSettings.choiceWait && !GameSettings.stageWait) {
                        if(this.waitState != null) {
                            if(this.waitState.active) {
                                return;
                            }

                            // Once inactive the wait state is dropped, so a later timer wait needs
                            // a new opcode 51.
                            this.waitState = null;
                        }

                        // All four fade channels must have reached their targets; any fade still
                        // in progress holds the script.
                        if(this.engine.fadeAlpha == this.engine.targetAlpha && this.engine.fadeRed == this.engine.targetRed && this.engine.fadeGreen == this.engine.targetGreen && this.engine.fadeBlue == this.engine.targetBlue) {
                            if(this.pendingActor != null) {
                                if(!this.pendingActor.isFinished()) {
                                    return;
                                }

                                this.pendingActor = null;
                            }

                            // currentActor is shared, so a path on it holds every script stepped
                            // while it has path left.
                            if(this.currentActor != null && this.currentActor.hasPathLeft()) {
                                return;
                            }

                            // Each frame takes up to AssetPaths.scrollSpeed single steps toward
                            // zero on each axis, keeping scrollX within 0 to cols - visibleColumns
                            // and scrollY within 0 to rows - visibleRows, and a step at an edge
                            // still counts down. With focusMoveX 5 and speed 2 it goes 5, 3, 1, 0
                            // over three frames, and since every scrolling frame returns, the line
                            // runs on the fourth.
                            if(GameSettings.focusMoveX != 0 || GameSettings.focusMoveY != 0) {
                                BoardMap board = this.engine.world.board;

                                for(int i = 0; i < AssetPaths.scrollSpeed; ++i) {
                                    if(GameSettings.focusMoveX > 0) {
                                        --GameSettings.focusMoveX;
                                        if(board.scrollX < board.cols - GameSettings.visibleColumns) {
                                            ++board.scrollX;
                                        }
                                    } else if(GameSettings.focusMoveX < 0) {
                                        ++GameSettings.focusMoveX;
                                        if(board.scrollX > 0) {
                                            --board.scrollX;
                                        }
                                    }

                                    if(GameSettings.focusMoveY > 0) {
                                        --GameSettings.focusMoveY;
                                        if(board.scrollY < board.rows - GameSettings.visibleRows) {
                                            ++board.scrollY;
                                        }
                                    } else if(GameSettings.focusMoveY < 0) {
                                        ++GameSettings.focusMoveY;
                                        if(board.scrollY > 0) {
                                            --board.scrollY;
                                        }
                                    }
                                }

                                board.dirty = true;
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }

                // Kept so that after the increment it can be told whether the line moved forward.
                int ranLine = script.line;
                short opcode = script.opcodes[script.line];
                // Opcodes without a case, such as 25 and 29, do nothing and the line simply
                // advances.
                switch(opcode) {
                    case 0:
                        this.defineVar(script);
                        break;
                    case 1:
                        this.jumpIfNotEqual(script);
                        break;
                    case 2:
                        this.jumpIfLessEqual(script);
                        break;
                    case 3:
                        this.jumpIfGreaterEqual(script);
                        break;
                    case 4:
                        this.pushValue(script);
                        break;
                    case 5:
                        this.setPosition(script);
                        break;
                    case 6:
                        this.setActorMotion(script);
                        break;
                    case 7:
                        this.selectActor(script);
                        break;
                    case 8:
                        this.moveActor(script);
                        break;
                    case 9:
                        this.showDialog(script);
                        break;
                    case 10:
                        // Opcodes 10, 12, 16 and 18 only lower the matching wait flag.
                        GameSettings.dialogWait = false;
                        break;
                    case 11:
                        this.showStage(script);
                        break;
                    case 12:
                        GameSettings.stageWait = false;
                        break;
                    case 13:
                        this.sleepScript(script);
                        break;
                    case 14:
                        this.jumpAlways(script);
                        break;
                    case 15:
                        this.showChoices(script);
                        break;
                    case 16:
                        GameSettings.choiceWait = false;
                        break;
                    case 17:
                        this.showOptions(script);
                        break;
                    case 18:
                        GameSettings.optionWait = false;
                        break;
                    case 19:
                        this.scanKey(script);
                        break;
                    case 20:
                        this.acceptTask(script);
                        break;
                    case 21:
                        this.endTask(script);
                        break;
                    case 22:
                        this.showScreenLayer(script);
                        break;
                    case 23:
                        this.setTile(script);
                        break;
                    case 24:
                        this.moveActorTo(this.currentActor, script);
                        break;
                    default:
                        break;
                    case 26:
                        this.moveFocus(script);
                        break;
                    case 27:
                        this.playEffect(script);
                        // After the effect the script stops and leaves the list at once; the line
                        // still advances below, and update() steps its index back because the
                        // script is gone.
                        script.running = false;
                        unregisterScript(script);
                        break;
                    case 28:
                        this.setActorTask(script);
                        break;
                    case 30:
                        this.setRandomVar(script);
                        break;
                    case 31:
                        this.stopMusic(script);
                        break;
                    case 32:
                        this.clearBackground(script);
                        break;
                    case 33:
                        // Opcode 33 resets the screen with -1.
                        ScriptOps.resetScreen(this.engine, -1);
                        break;
                    case 34:
                        int screenId = script.getInt(0);
                        ScriptOps.showScreen(this.engine, screenId);
                        break;
                    case 35:
                        this.setBoolFlag(script);
                        break;
                    case 36:
                        BaseScreen.resetState();
                        Gdx.app.debug("cat-engine", "不建议使用");
                        break;
                    case 37:
                        this.setFlagsMulti(script);
                        break;
                    case 38:
                        this.createActor(script);
                        break;
                    case 39:
                        this.setFlag(script);
                        break;
                    case 40:
                        this.playSound(script);
                        break;
                    case 41:
                        this.resetBoard(script);
                        break;
                    case 42:
                        // Opcode 42 shows or hides a role; an unknown id is ignored.
                        int roleId = script.getInt(0);
                        boolean visible = script.getInt(1) != 0;
                        Role role = this.engine.world.board.roles.findRole(roleId);
                        if(role != null) {
                            role.setActive(visible);
                        }
                        break;
                    case 43:
                        // Opcode 43 stores the view mode and marks the board for redraw.
                        GameSettings.viewMode = script.getInt(0);
                        this.engine.world.board.dirty = true;
                        break;
                    case 44:
                        this.setFlagPair(script);
                        break;
                    case 45:
                        // Opcode 45 performs a full key press in one line: press, one input pass,
                        // release.
                        int key = script.getInt(0);
                        this.engine.keyPressed(key);
                        Gdx.app.debug("cat-engine", "press " + key);
                        this.engine.processInput();
                        this.engine.keyReleased(key);
                        break;
                    case 46:
                        this.moveActorRelative(script);
                        break;
                    case 47:
                        this.startTask(script);
                        break;
                    case 48:
                        this.setCameraTarget(script);
                        break;
                    case 49:
                        // The same value sets both flags. A script that turns this on runs line
                        // after line in one frame (up to a sleep or a line that goes back) and
                        // ignores all waits until it turns it off.
                        boolean continuous = script.getInt(0) != 0;
                        script.runThrough = continuous;
                        script.ignoreWaits = continuous;
                        break;
                    case 50:
                        this.setMapTile(script);
                        break;
                    case 51:
                        this.findTimer(script);
                        break;
                    case 52:
                        // Stops the script without advancing the line or recording lastOpcode; the
                        // next update() removes it.
                        script.running = false;
                        return;
                    case 53:
                        this.setActorAlpha(script);
                        break;
                    case 54:
                        ScriptOps.beginScene(this.engine);
                        break;
                    case 55:
                        ScriptOps.endScene(this.engine);
                        break;
                    case 56:
                        ScriptOps.skipScene(this.engine);
                        break;
                    case 57:
                        this.createObject(script);
                        break;
                    case 58:
                        boolean enabled = script.getInt(0) != 0;
                        ScriptOps.setInputEnabled(this.engine, enabled);
                        break;
                    case 59:
                        this.createNamedActor(script);
                        break;
                    case 60:
                        this.defineLocalVar(script);
                        break;
                    case 61:
                        // Opcode 61 pushes a literal number, or when the token does not parse as
                        // one, the value of the variable with that name.
                        String token = script.getString(0);
                        int value;
                        try {
                            value = Integer.parseInt(token);
                        } catch (Exception e) {
                            value = ScriptOps.findVariable(script, token).getValue();
                        }

                        this.valueStack.push(new Integer(value));
                        break;
                    case 62:
                        // Opcode 62 pops the top value into a new variable added to both the local
                        // list and the temporary list; unregisterScript clears the temporary list.
                        Variable variable = new Variable(script.getString(0), ((Integer)this.valueStack.pop()).intValue());
                        script.localVars.addElement(variable);
                        script.tempVars.addElement(variable);
                        break;
                    case 63:
                        if(this.valueStack.isEmpty()) {
                            script.running = false;
                            Gdx.app.debug("cat-engine", "script end!");
                            break;
                        }

                        script.endCall();
                        int returnLine = ((Integer)this.valueStack.pop()).intValue();
                        this.jumpTo(script, returnLine);
                        break;
                    case 64:
                        this.noop(script);
                        break;
                    case 65:
                        this.ignore(script);
                        break;
                    case 66:
                        // Opcode 66 opens a call that opcode 63 closes.
                        script.beginCall();
                        break;
                    case 67:
                        // Opcode 67 removes a global by name directly, while opcode 78 goes
                        // through ScriptOps.removeVariable.
                        GameSettings.globalVars.remove(script.getString(0));
                        break;
                    case 68:
                        ScriptOps.setItemCount(script.getInt(0), script.getInt(1));
                        break;
                    case 69:
                        int index = script.getInt(0);
                        // Opcode 69 reads both string arguments as hexadecimal, so "ff" gives 255;
                        // a non-hex string throws NumberFormatException.
                        int first = Integer.parseInt(script.getString(0), 16);
                        int second = Integer.parseInt(script.getString(1), 16);
                        ScriptOps.setColors(index, first, second);
                        break;
                    case 70:
                        boolean show = script.getBool(0);
                        ScriptOps.setHudVisible(this.engine, show);
                        break;
                    case 71:
                        this.callExtension(script);
                        break;
                    case 72:
                        this.setRegionFlags(script);
                        break;
                    case 73:
                        this.jumpIfEqual(script);
                        break;
                    case 74:
                        this.removeObjects(script);
                        break;
                    case 75:
                        this.setScreenFlag(script);
                        break;
                    case 76:
                        this.jumpIfLess(script);
                        break;
                    case 77:
                        this.jumpIfGreater(script);
                        break;
                    case 78:
                        this.removeVar(script);
                        break;
                    case 79:
                        this.setFocusFlag(script);
                        break;
                    case 80:
                        this.setActorAt(script);
                }

                // Recorded only for lines that reach the end of dispatch.
                this.lastOpcode = opcode;
                ++script.line;
                // In continuous mode the next line runs in the same call. A sleep opcode (13)
                // breaks the chain so that its countdown runs over frames, and so does a line that
                // does not move forward (a key wait, a jump back or a return), so that a loop
                // runs one pass per frame.
                if(script.runThrough && opcode != 13 && script.line > ranLine) {
                    // Each chained line is a nested call, so a long forward run in continuous mode
                    // deepens the call stack by one per line.
                    this.step(script);
                }
            } else {
                // Reached when the line index hits lineCount - 1; the script is removed on its
                // next step.
                script.running = false;
                Gdx.app.debug("cat-engine", "脚本结束");
            }
        } else {
            unregisterScript(script);
        }

    }

    /**
     * Opcode 53; an unknown role id is ignored.
     */
    private void setActorAlpha(Script script) {
        int roleId = script.getInt(0);
        int alpha = script.getInt(1);
        Role role = this.engine.world.board.roles.findRole(roleId);
        if(role != null) {
            role.setAlpha(alpha);
        }
    }

    /**
     * Removing a script not in the list still clears its temporary variables; its local variables
     * are kept either way.
     */
    public static void unregisterScript(Script script) {
        scripts.removeElement(script);
        script.tempVars.removeAllElements();
    }

    /**
     * Opcode 57: the first nine integer arguments pass as numbers and the tenth and eleventh as
     * booleans, non-zero meaning true.
     */
    private void createObject(Script script) {
        int arg0 = script.getInt(0);
        int arg1 = script.getInt(1);
        int arg2 = script.getInt(2);
        int arg3 = script.getInt(3);
        int arg4 = script.getInt(4);
        int arg5 = script.getInt(5);
        int arg6 = script.getInt(6);
        int arg7 = script.getInt(7);
        int arg8 = script.getInt(8);
        boolean arg9 = script.getInt(9) != 0;
        boolean arg10 = script.getInt(10) != 0;
        String animationName = script.getString(0);
        // The animation is loaded from AssetPaths.animationPath plus the script's first string argument.
        ScriptOps.createObject(this.engine.world, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, new FrameAnimation(AssetPaths.animationPath + animationName), 0);
    }

    /**
     * Opcode 31.
     */
    private void stopMusic(Script script) {
        int arg0 = script.getInt(0);
        ScriptOps.stopMusic(this.engine, arg0);
    }

    /**
     * Opcode 4: the line's whole string argument list is the postfix expression, target name
     * first.
     */
    private void pushValue(Script script) {
        evalExpression(script, script.stringArgs[script.line]);
    }

    /**
     * Opcode 0 updates any variable findVariable resolves for the script; only a name that
     * resolves to nothing becomes a new global. defineLocalVar, by contrast, looks only in the
     * script's locals.
     */
    private void defineVar(Script script) {
        String name = script.getString(0);
        int value = script.getInt(0);
        Variable variable = ScriptOps.findVariable(script, name);
        if(variable == null) {
            Variable created = new Variable(name, value);
            GameSettings.globalVars.put(name, created);
        } else {
            variable.setValue(value);
        }

        Gdx.app.debug("cat-engine", "def " + name + " " + value);
    }

    /**
     * Opcode 60: a name not yet local is added to the script's local list even if a global of that
     * name exists.
     */
    private void defineLocalVar(Script script) {
        String name = script.getString(0);
        int value = script.getInt(0);
        Variable variable = script.findLocal(name);
        if(variable == null) {
            Variable created = new Variable(name, value);
            script.localVars.addElement(created);
        } else {
            variable.setValue(value);
        }

        Gdx.app.debug("cat-engine", "def local " + name + " " + value);
    }

    /**
     * Opcode 47; unlike acceptTask it does not check the task state.
     */
    private void startTask(Script script) {
        Task task = ScriptOps.getTask(script.getInt(0));
        if(task != null) {
            task.begin();
        } else {
            Gdx.app.debug("cat-engine", "脚本逻辑错误：未领取此任务！");
        }

    }

    /**
     * Opcode 37: the first integer goes alone and each later integer fills the values array, so
     * integers 3, 1, 0, 1 give arg0 3 and values {1, 0, 1}; at least one integer argument is
     * needed.
     */
    private void setFlagsMulti(Script script) {
        int arg0 = script.getInt(0);
        int[] values = new int[script.intArgs[script.line].length - 1];

        for(int i = 0; i < values.length; ++i) {
            values[i] = script.getInt(i + 1);
        }

        ScriptOps.setFlags(this.engine, arg0, values);
    }

    /**
     * Opcode 71; without an extension the line is only logged and the script moves on.
     */
    private void callExtension(Script script) {
        if(this.extension != null) {
            this.extension.execute(script);
        } else {
            Gdx.app.debug("cat-engine", "无扩展接口！");
        }

    }

    /**
     * Opcode 21; unlike acceptTask it does not check the task state.
     */
    private void endTask(Script script) {
        Task task = ScriptOps.getTask(script.getInt(0));
        if(task != null) {
            task.end();
        } else {
            Gdx.app.debug("cat-engine", "脚本逻辑错误：未领取此任务！");
        }

    }

    /**
     * Opcodes 64 and 65 have no effect beyond advancing the line.
     */
    private void noop(Script script) {
    }

    private void ignore(Script script) {
    }

    /**
     * Opcode 14.
     */
    private void jumpAlways(Script script) {
        int line = script.getInt(0);
        this.jumpTo(script, line);
    }

    /**
     * Opcode 2. The name is resolved in order as a variable, a counter, then a task, and the first
     * match is compared with the integer argument; a name matching none of them always jumps. With
     * variable hp at 3, comparing with 5 jumps and comparing with 2 does not.
     */
    private void jumpIfLessEqual(Script script) {
        String name = script.getString(0);
        int compareTo = script.getInt(0);
        int line = script.getInt(1);
        Variable variable = ScriptOps.findVariable(script, name);
        if(variable != null) {
            if(variable.getValue() <= compareTo) {
                this.jumpTo(script, line);
            }
        } else {
            Counter counter = ScriptOps.findCounter(name);
            if(counter != null) {
                if(counter.getValue() <= compareTo) {
                    this.jumpTo(script, line);
                }
            } else {
                Task task = ScriptOps.findTask(name);
                if(task == null) {
                    this.jumpTo(script, line);
                } else if(task.state <= compareTo) {
                    this.jumpTo(script, line);
                }
            }
        }

    }

    /**
     * Opcode 1, with the same lookup order and the same jump when the name matches nothing; a
     * counter at 4 compared with 4 does not jump.
     */
    private void jumpIfNotEqual(Script script) {
        String name = script.getString(0);
        int compareTo = script.getInt(0);
        int line = script.getInt(1);
        Variable variable = ScriptOps.findVariable(script, name);
        if(variable != null) {
            if(variable.getValue() != compareTo) {
                this.jumpTo(script, line);
            }
        } else {
            Counter counter = ScriptOps.findCounter(name);
            if(counter != null) {
                if(counter.getValue() != compareTo) {
                    this.jumpTo(script, line);
                }
            } else {
                Task task = ScriptOps.findTask(name);
                if(task == null) {
                    this.jumpTo(script, line);
                } else if(task.state != compareTo) {
                    this.jumpTo(script, line);
                }
            }
        }

    }

    /**
     * Opcode 77, greater than, with the same lookup order; a task in state 2 compared with 1
     * jumps.
     */
    private void jumpIfGreater(Script script) {
        String name = script.getString(0);
        int compareTo = script.getInt(0);
        int line = script.getInt(1);
        Gdx.app.debug("cat-engine", "jms " + name + " " + compareTo + " " + line);
        Variable variable = ScriptOps.findVariable(script, name);
        if(variable != null) {
            Gdx.app.debug("cat-engine", variable.name + "=" + variable.getValue() + "?" + compareTo);
            if(variable.getValue() > compareTo) {
                this.jumpTo(script, line);
                Gdx.app.debug("cat-engine", "jump to line " + script.line);
            }
        } else {
            Counter counter = ScriptOps.findCounter(name);
            if(counter != null) {
                if(counter.getValue() > compareTo) {
                    this.jumpTo(script, line);
                }
            } else {
                Task task = ScriptOps.findTask(name);
                if(task == null) {
                    this.jumpTo(script, line);
                } else if(task.state > compareTo) {
                    this.jumpTo(script, line);
                }
            }
        }

    }

    /**
     * Opcode 73, equality, with the same lookup order and the same jump when the name matches
     * nothing.
     */
    private void jumpIfEqual(Script script) {
        String name = script.getString(0);
        int compareTo = script.getInt(0);
        int line = script.getInt(1);
        Gdx.app.debug("cat-engine", "jms " + name + " " + compareTo + " " + line);
        Variable variable = ScriptOps.findVariable(script, name);
        if(variable != null) {
            Gdx.app.debug("cat-engine", variable.name + "=" + variable.getValue() + "?" + compareTo);
            if(variable.getValue() == compareTo) {
                this.jumpTo(script, line);
                Gdx.app.debug("cat-engine", "jump to line " + script.line);
            }
        } else {
            Counter counter = ScriptOps.findCounter(name);
            if(counter != null) {
                if(counter.getValue() == compareTo) {
                    this.jumpTo(script, line);
                }
            } else {
                Task task = ScriptOps.findTask(name);
                if(task == null) {
                    this.jumpTo(script, line);
                } else if(task.state == compareTo) {
                    this.jumpTo(script, line);
                }
            }
        }

    }

    /**
     * Opcode 76, less than, with the same lookup order; a variable at 5 compared with 5 does not
     * jump.
     */
    private void jumpIfLess(Script script) {
        String name = script.getString(0);
        int compareTo = script.getInt(0);
        int line = script.getInt(1);
        Gdx.app.debug("cat-engine", "jms " + name + " " + compareTo + " " + line);
        Variable variable = ScriptOps.findVariable(script, name);
        if(variable != null) {
            Gdx.app.debug("cat-engine", variable.name + "=" + variable.getValue() + "?" + compareTo);
            if(variable.getValue() < compareTo) {
                this.jumpTo(script, line);
                Gdx.app.debug("cat-engine", "jump to line " + script.line);
            }
        } else {
            Counter counter = ScriptOps.findCounter(name);
            if(counter != null) {
                if(counter.getValue() < compareTo) {
                    this.jumpTo(script, line);
                }
            } else {
                Task task = ScriptOps.findTask(name);
                if(task == null) {
                    this.jumpTo(script, line);
                } else if(task.state < compareTo) {
                    this.jumpTo(script, line);
                }
            }
        }

    }

    /**
     * Opcode 3, greater or equal, with the same lookup order; a variable at 5 compared with 5
     * jumps.
     */
    private void jumpIfGreaterEqual(Script script) {
        String name = script.getString(0);
        int compareTo = script.getInt(0);
        int line = script.getInt(1);
        Gdx.app.debug("cat-engine", "jms " + name + " " + compareTo + " " + line);
        Variable variable = ScriptOps.findVariable(script, name);
        if(variable != null) {
            Gdx.app.debug("cat-engine", variable.name + "=" + variable.getValue() + "?" + compareTo);
            if(variable.getValue() >= compareTo) {
                this.jumpTo(script, line);
                Gdx.app.debug("cat-engine", "jump to line " + script.line);
            }
        } else {
            Counter counter = ScriptOps.findCounter(name);
            if(counter != null) {
                if(counter.getValue() >= compareTo) {
                    this.jumpTo(script, line);
                }
            } else {
                Task task = ScriptOps.findTask(name);
                if(task == null) {
                    this.jumpTo(script, line);
                } else if(task.state >= compareTo) {
                    this.jumpTo(script, line);
                }
            }
        }

    }

    /**
     * Opcode 23: passes 0 as the fourth value to ScriptOps.setTile.
     */
    private void setTile(Script script) {
        int arg0 = script.getInt(0);
        int arg1 = script.getInt(1);
        int arg2 = script.getInt(2);
        ScriptOps.setTile(this.engine.world, arg0, arg1, arg2, 0);
    }

    /**
     * Opcode 27; step() stops and unregisters the script right after this call.
     */
    private void playEffect(Script script) {
        String name = script.getString(0);
        int arg0 = script.getInt(0);
        int arg1 = script.getInt(1);
        ScriptOps.playEffect(this.engine, name, arg0, arg1);
    }

    /**
     * Opcode 78.
     */
    private void removeVar(Script script) {
        String name = script.getString(0);
        ScriptOps.removeVariable(name);
    }

    /**
     * Opcode 79.
     */
    private void setFocusFlag(Script script) {
        boolean enabled = script.getInt(0) != 0;
        GameSettings.focus.enabled = enabled;
    }

    /**
     * Opcode 6: sets the pending motion straight from the arguments, without the view-centre
     * offset that moveActor applies.
     */
    private void setActorMotion(Script script) {
        int roleId = script.getInt(0);
        this.currentActor = this.engine.world.board.roles.findRole(roleId);
        if(this.currentActor != null) {
            this.currentActor.pendX = (float)script.getInt(1);
            this.currentActor.pendY = (float)script.getInt(2);
        }
    }

    /**
     * Opcode 26: unless the script ignores waits, step() drains the GameSettings.focusMoveX and
     * focusMoveY logged here before any later line runs.
     */
    private void moveFocus(Script script) {
        int dx = script.getInt(0);
        int dy = script.getInt(1);
        ScriptOps.moveFocus(this.engine, dx, dy);
        Gdx.app.debug("cat-engine", "Global.focusMoveX=" + GameSettings.focusMoveX);
        Gdx.app.debug("cat-engine", "Global.focusMoveY=" + GameSettings.focusMoveY);
    }

    /**
     * Gives every name in both built-in name tables a global of value 0 when it has none; existing
     * values are kept, so calling it again resets nothing.
     */
    public void initVariables() {
        for(int i = 0; i < ScriptConstants.variableNames.length; ++i) {
            Variable existing = ScriptOps.getGlobal(ScriptConstants.variableNames[i]);
            if(existing == null) {
                Variable created = new Variable(ScriptConstants.variableNames[i], 0);
                GameSettings.globalVars.put(ScriptConstants.variableNames[i], created);
            }
        }

        for(int i = 0; i < ScriptStrings.variableNames.length; ++i) {
            Variable existing = ScriptOps.getGlobal(ScriptStrings.variableNames[i]);
            if(existing == null) {
                Variable created = new Variable(ScriptStrings.variableNames[i], 0);
                GameSettings.globalVars.put(ScriptStrings.variableNames[i], created);
            }
        }

    }

    /**
     * Writes the count of persistent scripts as one byte, then for each persistent script in list
     * order its id, its owner's role id and its line. Each persistent script needs a non-null
     * owner here, and a reader must follow the same order; non-persistent scripts are not written.
     */
    @Override
    public void saveState(StateWriter writer) {
        int count = 0;

        for(int i = 0; i < scripts.size(); ++i) {
            if(((Script)scripts.elementAt(i)).persistent) {
                ++count;
            }
        }

        writer.write((byte)count);

        for(int i = 0; i < scripts.size(); ++i) {
            Script entry = (Script)scripts.elementAt(i);
            if(entry.persistent) {
                writer.write(entry.scriptId);
                writer.writeInt(entry.owner.roleId);
                writer.writeInt(entry.line);
            }
        }

    }

    /**
     * Called once per frame. idle starts true and any running non-persistent script clears it
     * during its step, so after the loop idle stays true only if no such script ran.
     */
    public void update() {
        GameSettings.idle = true;

        for(int i = 0; i < scripts.size(); ++i) {
            Script entry = (Script)scripts.elementAt(i);
            this.step(entry);
            // When a step removes the script, the index steps back so the script that moved into
            // slot i is not skipped.
            if(!scripts.contains(entry)) --i;
        }

    }
}
