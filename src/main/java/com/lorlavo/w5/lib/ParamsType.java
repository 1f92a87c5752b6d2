/*
 * Holds single named settings values (boolean, int, long, float, a Units.TYPES constant, string),
 * each tied to a key for SharedPreferences storage. Writing through set stores the value, then
 * runs the value's own applyFunc and, when flagged, the shared Params.globalApplyFunc; passing
 * doExec false stores without running either. Int, Float and Unit silently drop values outside
 * min..max, Str drops null, while Bool and Long accept anything. restore reads the key with the
 * current value as default and goes through set, so restoring can fire callbacks, while save
 * writes without them.
 */
package com.lorlavo.w5.lib;

import android.content.SharedPreferences;

public class ParamsType {

    /**
     * Boolean setting with no range; set stores whatever it is given, so the only guard is whether
     * callbacks run.
     */
    public static class Bool extends ParamsType {
        /**
         * Instance field rather than static, so every Bool carries its own copy; used only as the
         * log tag.
         */
        public final String TAG = "ParamsType.Bool";

        private boolean val;
        private String key;
        /**
         * When true, a successful set with doExec also runs Params.globalApplyFunc after this
         * value's own callback.
         */
        private boolean isGlobalApply;
        /**
         * Null means no per-value callback; set checks for null before calling it.
         */
        private ParamsApplyFunc applyFunc;

        /** Constructor. */
        public Bool(String key, boolean val) {
            this.key = key;
            this.val = val;

            // This constructor leaves both callback paths off, so set only stores and logs until
            // setApplyFunc or init supplies one.
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Bool(String key, boolean val, boolean isGlobalApply) {
            this.key = key;
            this.val = val;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Bool(String key, boolean val, boolean isGlobalApply, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = applyFunc;
        }

        /**
         * Reassigns every field like the four-argument constructor but runs no callbacks and logs
         * nothing, so reconfiguring an existing instance does not notify anyone.
         */
        public void init(String key, boolean val, boolean isGlobalApply, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = applyFunc;
        }

        public boolean get()   { return this.val; }

        public void set(boolean val) {
            set(val, true);
        }

        /**
         * Stores first and only then runs callbacks, so a callback that calls get sees the new
         * value. Callbacks run even when the new value equals the old one, and the per-value
         * callback always runs before the global one.
         */
        public void set(boolean val, boolean doExec) {
            this.val = val;
            Utils.LogD(TAG, "[" + getClass().getName() + "] set "+this.key+" = "+this.val);
            if(doExec) {
                if (this.applyFunc != null) {
                    Utils.LogD(TAG,  "[" + getClass().getName() + "] exec " +this.key+ ".applyFunc");
                    this.applyFunc.exec();
                }
                // Params.globalApplyFunc is read at call time, so assigning it later affects every
                // value already built with isGlobalApply set.
                if (this.isGlobalApply && Params.globalApplyFunc != null) {
                    Utils.LogD(TAG,  "[" + getClass().getName() + "] exec " +this.key+ ".globalApplyFunc");
                    Params.globalApplyFunc.exec();
                }
            }
            else
                Utils.LogD(TAG,  "[" + getClass().getName() + "] IGNORE " +this.key+ ".applyFunc");
        }

        public void setApplyFunc(ParamsApplyFunc applyFunc) {
            this.applyFunc = applyFunc;
        }

        /**
         * Flips val directly and then passes the flipped value to set, which stores it again and
         * fires the callbacks; for example false becomes true and set(true) then runs applyFunc.
         */
        public void toggle() {
            this.val = !this.val;
            set(this.val);
        }

        @Override
        public String toString() { return String.valueOf(this.val); }

        /**
         * The current val is the default, so a missing key keeps the value but still runs
         * callbacks through set. Because set runs inside the try, an exception from getBoolean
         * (such as a ClassCastException when the key holds another type) or from a callback lands
         * in the catch.
         */
        public void restore(SharedPreferences prefs) {
            try {
                this.set(prefs.getBoolean(this.key, this.val));
                Utils.LogD(TAG, String.format("restore %s, %b", this.key, this.val));
            }
            catch(Exception e) {
                // The fallback also goes through set, so callbacks run again with false.
                this.set(false);
                Utils.LogD(TAG, String.format("restore ERROR, set to min %s, %b", this.key, this.val));
            }
        }

        public void save(SharedPreferences prefs) {
            // SharedPreferences.Editor.apply updates the in-memory preferences at once and writes
            // to disk in the background; no callbacks run on save.
            prefs.edit().putBoolean(this.key, this.val).apply();
            Utils.LogD(TAG, String.format("save %s, %b", this.key, this.val));
        }

        /**
         * Both no-argument forms depend on Params.getPrefs() returning the shared preferences
         * object.
         */
        public void restore() { restore(Params.getPrefs()); }

        public void save() { save(Params.getPrefs()); }
    }

    /**
     * Integer setting bounded by min..max that can be stepped by delta, either stopping at the
     * ends or wrapping round when isLoop is true.
     */
    public static class Int extends ParamsType {
        public final String TAG = "ParamsType.Int";

        /**
         * set keeps val inside min..max, but the constructors and init store val as given without
         * checking it against the bounds.
         */
        private int val, min, max, delta;
        private String key;
        /**
         * Chooses between wrapping to the opposite end and clamping at the same end when toggle
         * steps past a bound.
         */
        private boolean isLoop;
        private boolean isGlobalApply;
        private ParamsApplyFunc applyFunc;

        /** Constructor. */
        public Int(String key, int val) {
            this.key = key;
            this.val = val;
            // With min and max both 1, set accepts only 1 until setMin or setMax widen the range;
            // toggle moves nowhere because every step clamps back to 1.
            this.min = 1;
            this.max = 1;
            this.delta = 1;
            this.isLoop = false;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Int(String key, int val, int min, int max) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = 1;
            this.isLoop = false;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Int(String key, int val, int min, int max, int delta) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = false;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public  Int(String key, int val, int min, int max, int delta, boolean isLoop) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = isLoop;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Int(String key, int val, int min, int max, int delta, boolean isLoop, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = isLoop;
            this.isGlobalApply = false;
            this.applyFunc = applyFunc;
        }

        /** Constructor. */
        public Int(String key, int val, int min, int max, int delta, boolean isLoop, boolean isGlobalApply) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = isLoop;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Int(String key, int val, int min, int max, int delta, boolean isLoop, boolean isGlobalApply, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = isLoop;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = applyFunc;
        }

        /** Constructor. */
        public Int(String key, int val, int min, int max, boolean isLoop) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = 1;
            this.isLoop = isLoop;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Int(String key, int val, int min, int max, boolean isLoop, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = 1;
            this.isLoop = isLoop;
            this.isGlobalApply = false;
            this.applyFunc = applyFunc;
        }

        /** Constructor. */
        public Int(String key, int val, int min, int max, boolean isLoop, boolean isGlobalApply) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = 1;
            this.isLoop = isLoop;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = null;
        }

        public void init(String key, int val, int min, int max, int delta, boolean isLoop, boolean isGlobalApply, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = isLoop;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = applyFunc;
        }

        public int get()   { return this.val; }

        public String getKey() { return key; }

        public int getMin()     { return this.min; }
        public int getMax()     { return this.max; }
        /**
         * Changing a bound does not re-check or clamp the current val, which may end up outside
         * the new range.
         */
        public void setMin(int min)     { this.min = min; }
        public void setMax(int max)     { this.max = max; }
        public boolean getIsLoop()  { return isLoop; }

        public void set(int val) {
            set(val, true);
        }

        /**
         * A value outside min..max is dropped with no log and no callbacks; for example with min 0
         * and max 10, set(11) leaves val unchanged.
         */
        public void set(int val, boolean doExec) {
            if (val >= this.min && val <= this.max) {
                this.val = val;
                Utils.LogD(TAG, "[" + getClass().getName() + "] set "+this.key+" = "+this.val);
                if(doExec) {
                    // The per-value callback runs before the global one, matching Bool.
                    if (this.applyFunc != null) {
                        Utils.LogD(TAG, "[" + getClass().getName() + "] exec "+key+".applyFunc");
                        this.applyFunc.exec();
                    }
                    if (this.isGlobalApply && Params.globalApplyFunc != null) {
                        Utils.LogD(TAG,  "[" + getClass().getName() + "] exec " +this.key+ ".globalApplyFunc");
                        Params.globalApplyFunc.exec();
                    }
                }
                else
                    Utils.LogD(TAG,  "[" + getClass().getName() + "] IGNORE " +this.key+ ".applyFunc");
            }
        }

        public void setApplyFunc(ParamsApplyFunc applyFunc) {
            this.applyFunc = applyFunc;
        }

        /**
         * Steps by delta and replaces an overshoot with an end value instead of carrying the
         * remainder. With min 0, max 10, delta 3 and val 9, a forward step gives 12, which becomes
         * 0 when looping or 10 otherwise; a backward step from 1 gives -2, which becomes 10 when
         * looping or 0 otherwise.
         */
        public void toggle(boolean backward) {
            int nextVal;
            if(backward) {
                nextVal = this.val - this.delta;
                if(nextVal < this.min)
                    nextVal = this.isLoop ? this.max : this.min;
            }
            else {
                nextVal = this.val + this.delta;
                if(nextVal > this.max)
                    nextVal = this.isLoop ? this.min : this.max;
            }
            // Skips set when nothing changes, so stepping past a bound while not looping, such as
            // forward from 10 with max 10, fires no callbacks.
            if(this.val != nextVal)
                set(nextVal);
        }

        /**
         * Shorthand for a forward step.
         */
        public void toggle() {
            toggle(false);
        }

        @Override
        public String toString() { return String.valueOf(this.val); }

        public void restore(SharedPreferences prefs) {
            try {
                // A stored value outside min..max is rejected by set, so val keeps its current
                // value and no callback runs; only exceptions reach the fallback.
                this.set(prefs.getInt(this.key, this.val));
                Utils.LogD(TAG, String.format("restore %s, %d", this.key, this.val));
            }
            catch(Exception e) {
                // Falls back to min through set, so the callbacks run with the lower bound.
                this.set(this.min);
                Utils.LogD(TAG, String.format("restore ERROR, set to min %s, %d", this.key, this.val));
            }
        }

        public void save(SharedPreferences prefs) {
            prefs.edit().putInt(this.key, this.val).apply();
            Utils.LogD(TAG, String.format("save %s, %d", this.key, this.val));
        }

        public void restore() { restore(Params.getPrefs()); }

        public void save() { save(Params.getPrefs()); }
    }

    /**
     * Long setting with no range and no callbacks; set and add only store, which makes this suited
     * to counters.
     */
    public static class Long extends ParamsType {
        public final String TAG = "ParamsType.Long";

        private long val;
        private String key;

        /** Constructor. */
        public Long(String key, long val) {
            this.key = key;
            this.val = val;
        }

        /**
         * Takes an int value, widened to long on assignment, so init cannot set a value beyond the
         * int range.
         */
        public void init(String key, int val) {
            this.key = key;
            this.val = val;
        }

        public long get()   { return this.val; }

        public String getKey() { return this.key; }

        public void set(long val) {
            this.val = val;
        }

        /**
         * Adds to the stored value with no log and no callbacks; the change persists only after
         * save.
         */
        public void add(long delta) {
            this.val += delta;
        }

        @Override
        public String toString() { return String.valueOf(this.val);}

        /**
         * Restoring goes through the plain set, so it never runs callbacks; a missing key keeps
         * the current value.
         */
        public void restore(SharedPreferences prefs) {
            try {
                this.set(prefs.getLong(this.key, this.val));
                Utils.LogD(TAG, String.format("restore %s, %d", this.key, this.val));
            }
            catch(Exception e) {
                // Any exception while reading the key resets the value to 0.
                this.set(0L);
                Utils.LogD(TAG, String.format("restore ERROR, set to min %s, %d", this.key, this.val));
            }
        }

        public void save(SharedPreferences prefs) {
            prefs.edit().putLong(this.key, this.val).apply();
            Utils.LogD(TAG, String.format("save %s, %d", this.key, this.val));
        }

        public void restore() { restore(Params.getPrefs()); }

        public void save() { save(Params.getPrefs()); }
    }

    /**
     * Float counterpart of Int, with the same range check, stepping and callback order using float
     * arithmetic.
     */
    public static class Float extends ParamsType {
        public final String TAG = "ParamsType.Float";

        private float val, min, max, delta;
        private String key;
        private boolean isLoop;
        private boolean isGlobalApply;
        private ParamsApplyFunc applyFunc;

        /** Constructor. */
        public Float(String key, float val) {
            this.key = key;
            this.val = val;
            // As in Int, min and max both 1 mean set accepts only 1.0 until the bounds change.
            this.min = 1;
            this.max = 1;
            this.delta = 1;
            this.isLoop = false;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Float(String key, float val, float min, float max) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = 1;
            this.isLoop = false;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Float(String key, float val, float min, float max, float delta) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = false;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Float(String key, float val, float min, float max, float delta, boolean isLoop) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = isLoop;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Float(String key, float val, float min, float max, float delta, boolean isLoop, boolean isGlobalApply) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = isLoop;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Float(String key, float val, float min, float max, float delta, boolean isLoop, boolean isGlobalApply, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = isLoop;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = applyFunc;
        }

        /** Constructor. */
        public Float(String key, float val, float min, float max, boolean isLoop) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = 1;
            this.isLoop = isLoop;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        public void init(String key, float val, float min, float max, float delta, boolean isLoop, boolean isGlobalApply, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.delta = delta;
            this.isLoop = isLoop;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = applyFunc;
        }

        public float get()   { return this.val; }

        public String getKey() { return key; }

        public float getMin()           { return this.min; }
        public float getMax()           { return this.max; }
        public void setMin(float min)   { this.min = min; }
        public void setMax(float max)   { this.max = max; }
        public boolean getIsLoop()  { return isLoop; }

        public void set(float val) {
            set(val, true);
        }

        public void set(float val, boolean doExec) {
            // Both comparisons are false for NaN, so set(NaN) is ignored like any other
            // out-of-range value.
            if (val >= this.min && val <= this.max) {
                this.val = val;
                Utils.LogD(TAG, "[" + getClass().getName() + "] set "+this.key+" = "+this.val);
                if(doExec) {
                    if (this.applyFunc != null) {
                        Utils.LogD(TAG, "[" + getClass().getName() + "] exec " + key + ".applyFunc");
                        this.applyFunc.exec();
                    }
                    if (this.isGlobalApply && Params.globalApplyFunc != null) {
                        Utils.LogD(TAG,  "[" + getClass().getName() + "] exec " +this.key+ ".globalApplyFunc");
                        Params.globalApplyFunc.exec();
                    }
                }
                else
                    Utils.LogD(TAG,  "[" + getClass().getName() + "] IGNORE " +this.key+ ".applyFunc");
            }
        }

        public void setApplyFunc(ParamsApplyFunc applyFunc) {
            this.applyFunc = applyFunc;
        }

        /**
         * Same stepping rule as Int.toggle; with min 0, max 1, delta 0.25 and val 0.9, a forward
         * step gives 1.15, which becomes 0 when looping or 1 otherwise.
         */
        public void toggle(boolean backward) {
            float nextVal;
            if(backward) {
                nextVal = this.val - this.delta;
                if(nextVal < this.min)
                    nextVal = this.isLoop ? this.max : this.min;
            }
            else {
                nextVal = this.val + this.delta;
                if(nextVal > this.max)
                    nextVal = this.isLoop ? this.min : this.max;
            }
            // The equality test uses exact float comparison; a value already clamped at a bound
            // makes no set call and fires no callbacks.
            if(this.val != nextVal)
                set(nextVal);
        }

        public void toggle() {
            toggle(false);
        }

        @Override
        public String toString() { return String.valueOf(val); }

        public void restore(SharedPreferences prefs) {
            try {
                // As with Int, a stored float outside min..max is silently ignored by set and val
                // is kept.
                this.set(prefs.getFloat(this.key, this.val));
                // The %.4f format rounds only the logged text, not the stored value.
                Utils.LogD(TAG, String.format("restore %s, %.4f", this.key, this.val));
            }
            catch(Exception e) {
                // Falls back to min through set, running the callbacks.
                this.set(this.min);
                Utils.LogD(TAG, String.format("restore ERROR, set to min %s, %.4f", this.key, this.val));
            }
        }

        public void save(SharedPreferences prefs) {
            prefs.edit().putFloat(this.key, this.val).apply();
            Utils.LogD(TAG, String.format("save %s, %.4f", this.key, this.val));
        }

        public void restore() { restore(Params.getPrefs()); }

        public void save() { save(Params.getPrefs()); }
    }

    /**
     * Setting whose value is a Units.TYPES constant, bounded by comparing the intValue fields of
     * val, min and max rather than enum order.
     */
    public static class Unit extends ParamsType {
        public final String TAG = "ParamsType.Unit";

        private Units.TYPES val, min, max;
        private String key;
        private boolean isGlobalApply;
        private ParamsApplyFunc applyFunc;

        /** Constructor. */
        public Unit(String key, Units.TYPES val, Units.TYPES min, Units.TYPES max) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.isGlobalApply = false;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Unit(String key, Units.TYPES val, Units.TYPES min, Units.TYPES max, boolean isGlobalApply) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Unit(String key, Units.TYPES val, Units.TYPES min, Units.TYPES max, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.isGlobalApply = false;
            this.applyFunc = applyFunc;
        }

        /** Constructor. */
        public Unit(String key, Units.TYPES val, Units.TYPES min, Units.TYPES max, boolean isGlobalApply, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = applyFunc;
        }

        public void init(String key, Units.TYPES val, Units.TYPES min, Units.TYPES max, boolean isGlobalApply, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.min = min;
            this.max = max;
            this.isGlobalApply = isGlobalApply;
            this.applyFunc = applyFunc;
        }

        public Units.TYPES get()   { return this.val; }

        public String getKey() { return key; }

        /**
         * Text comes from Units.getName for the current constant.
         */
        public String getName()   { return Units.getName(this.val); }
        /**
         * Returns the constant's intValue as text, the same string toString gives.
         */
        public String getValStr() { return String.valueOf(this.val.intValue); }

        public Units.TYPES getMin()     { return this.min; }
        public Units.TYPES getMax()     { return this.max; }

        public void set(Units.TYPES val) {
            set(val, true);
        }

        public void set(Units.TYPES val, boolean doExec) {
            // A null argument throws NullPointerException here when intValue is read, before
            // anything is stored.
            if (val.intValue >= this.min.intValue && val.intValue <= this.max.intValue) {
                this.val = val;
                Utils.LogD(TAG, "[" + getClass().getName() + "] set "+this.key+" = "+this.val);
                if(doExec) {
                    if (this.applyFunc != null) {
                        Utils.LogD(TAG, "[" + getClass().getName() + "] exec " + key + ".applyFunc");
                        this.applyFunc.exec();
                    }
                    if (this.isGlobalApply && Params.globalApplyFunc != null) {
                        Utils.LogD(TAG,  "[" + getClass().getName() + "] exec " +this.key+ ".globalApplyFunc");
                        Params.globalApplyFunc.exec();
                    }
                }
                else
                    Utils.LogD(TAG,  "[" + getClass().getName() + "] IGNORE " +this.key+ ".applyFunc");
            }
        }

        public void setApplyFunc(ParamsApplyFunc applyFunc) {
            this.applyFunc = applyFunc;
        }

        @Override
        public String toString() { return String.valueOf(val.intValue); }

        public void restore(SharedPreferences prefs) {
            try {
                // The stored int is used as a position in Units.TYPES.values(), with min.intValue
                // as the default when the key is missing; an index outside that array throws
                // ArrayIndexOutOfBoundsException, which the catch turns into the min fallback.
                this.set(Units.TYPES.values()[prefs.getInt(this.key, this.min.intValue)]);
                Utils.LogD(TAG, String.format("restore %s, %d", this.key, this.val.intValue));
            }
            catch(Exception e) {
                // The fallback runs through set, so callbacks fire with min.
                this.set(this.min);
                Utils.LogD(TAG, String.format("restore ERROR, set to min %s, %d", this.key, this.min.intValue));
            }
        }

        public void save(SharedPreferences prefs) {
            // Writes the constant's intValue field under the key, the number restore later reads.
            prefs.edit().putInt(this.key, this.val.intValue).apply();
            Utils.LogD(TAG, String.format("save %s, %d", this.key, this.val.intValue));
        }

        public void restore() { restore(Params.getPrefs()); }
        public void save() { save(Params.getPrefs()); }
    }

    /**
     * String setting whose only check is rejecting null; it has no range and no global callback.
     */
    public static class Str extends ParamsType {
        public final String TAG = "ParamsType.Str";

        private String val;
        private String key;
        private ParamsApplyFunc applyFunc;

        /** Constructor. */
        public Str(String key, String val) {
            this.key = key;
            this.val = val;
            this.applyFunc = null;
        }

        /** Constructor. */
        public Str(String key, String val, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.applyFunc = applyFunc;
        }

        public void init(String key, String val, ParamsApplyFunc applyFunc) {
            this.key = key;
            this.val = val;
            this.applyFunc = applyFunc;
        }

        public String get()   { return this.val; }

        public String getKey() { return key; }

        /**
         * Appends with no log, no callbacks and no null check; Java string concatenation turns a
         * null val into the text null, so val null followed by add("x") gives nullx.
         */
        public void add(String val) {
            this.val += val;
        }

        @Override
        public String toString() { return val; }

        public void set(String val) {
            set(val, true);
        }

        /**
         * Null leaves the current value untouched and runs no callbacks; any non-null string,
         * including an empty one, is stored.
         */
        public void set(String val, boolean doExec) {
            if (val != null) {
                this.val = val;
                Utils.LogD(TAG, "[" + getClass().getName() + "] set "+this.key+" = "+this.val);
                if(doExec) {
                    if (this.applyFunc != null) {
                        Utils.LogD(TAG, "[" + getClass().getName() + "] exec " + key + ".applyFunc");
                        this.applyFunc.exec();
                    }
                }
                else
                    Utils.LogD(TAG,  "[" + getClass().getName() + "] IGNORE " +this.key+ ".applyFunc");
            }
        }

        public void setApplyFunc(ParamsApplyFunc applyFunc) {
            this.applyFunc = applyFunc;
        }

        public void restore(SharedPreferences prefs) {
            try {
                // When the key is missing and the current val is null, getString returns that null
                // default and set ignores it, so val stays null.
                this.set(prefs.getString(this.key, this.val));
                Utils.LogD(TAG, String.format("restore %s, %s", this.key, this.val));
            }
            catch(Exception e) {
                // The fallback stores an empty string through set, so the callback runs.
                this.set("");
                Utils.LogD(TAG, String.format("restore ERROR, set to min %s, %s", this.key, this.val));
            }
        }

        public void save(SharedPreferences prefs) {
            // Saving stores the current val as is under the key; nothing here checks it for null.
            prefs.edit().putString(this.key, this.val).apply();
            Utils.LogD(TAG, String.format("save %s, %s", this.key, this.val));
        }

        public void restore() { restore(Params.getPrefs()); }

        public void save() { save(Params.getPrefs()); }
    }
}
