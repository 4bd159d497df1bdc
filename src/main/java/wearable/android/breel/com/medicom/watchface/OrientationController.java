package wearable.android.breel.com.medicom.watchface;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Listens to the accelerometer. From it, it derives roll and pitch held to plus or minus 25
 * degrees for parallax, and detects shakes.
 */
public class OrientationController {

    private static final int MSG_UPDATE_VALUES 	= 0;

    private SensorManager	mSensorService;
    private Sensor mSensor;

    private boolean updatingValues;


    private double[] diffValues = new double[2];


    private HandlerOnSensorChanged mHandlerSensor;

    public OrientationController(Context context, OnShakeListener eventListener) {
        mSensorService = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // May be null on devices without an accelerometer; start and stop then only log.
        mSensor = mSensorService.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        updatingValues = false;
        // The handler uses the constructing thread's Looper, so sensor samples are processed on
        // that thread.
        mHandlerSensor = new HandlerOnSensorChanged(eventListener);
    }

    public void start(){
        if(mSensor != null){
            // Prevents registering the same listener twice.
            if(!updatingValues) {
                mSensorService.registerListener(mySensorEventListener, mSensor,
                        SensorManager.SENSOR_DELAY_GAME);
            }
            Log.i("Compass MainActivity","Registered for GYROSCOPE Sensor");
            updatingValues = true;
        } else{
            Log.e("Compass MainActivity","Registered for GYROSCOPE Sensor");
        }
    }

    public void stop(){
        if(mSensor != null){
            mSensorService.unregisterListener(mySensorEventListener);
            Log.i("Sensor", "Unregistered GRAVITY Sensor");
            updatingValues = false;
        } else {
            Log.e("Sensor", "Unable to register GRAVITY Sensor");
        }
    }

    /**
     * While running, returns the live array, which later samples keep updating. When stopped,
     * returns zeros so parallax centres.
     */
    public double[] getDiffValues() {
        if (updatingValues) {
            return diffValues;
        } else {
            return new double[2];
        }
    }

    class HandlerOnSensorChanged extends Handler
    {
        /**
         * A shake means more than 4 samples above 5 m/s² within 200 ms of the first one.
         */
        private static final int MAX_SHAKE_DURATION = 200;
        private static final int MIN_SHAKE_ACCELERATION = 5;
        private static final int MIN_MOVEMENTS = 4;
        /**
         * Each sample moves the gravity estimate 8% toward the raw reading.
         */
        private static final float GRAVITY_FILTER = 0.92f;

        private static final double RAD_TO_DEG 		= 180 / Math.PI;
        private static final double MAX_VAL_ROT 	= 25;

        // Here we will store the last rotations of the device
        private double[] lastRotations = new double[2];
        // This vector contains the information about the current gravity
        private float[] gVector  = null;
        // Here we will store the accelerations of the device
        private float[] mLinearAcceleration = new float[]{0,0,0};

        float gX, gY, gZ;
        double gSum;
        double roll, pitch;
        double dgX, dgY;

        private long startTime = 0;
        private int moveCount = 0;

        private OnShakeListener mShakeListener;

        public HandlerOnSensorChanged(OnShakeListener shakeListener) {
            mShakeListener = shakeListener;
        }
        /**
         * onSensorChangedEvent
         *
         * @param vectorValues vector array with the current accelerometer
         * values, indexed as x axis [0], y axis [1], z axis [2]
         */
        private void onSensorChangedEvent(float[] vectorValues){
            // Starting from the first sample instead of zero, a device at rest shows no acceleration.
            if (gVector == null) gVector = vectorValues.clone();
            // Low-pass filter to isolate gravity
            gVector[0] = gVector[0] * GRAVITY_FILTER + vectorValues[0] * (1 - GRAVITY_FILTER);
            gVector[1] = gVector[1] * GRAVITY_FILTER + vectorValues[1] * (1 - GRAVITY_FILTER);
            gVector[2] = gVector[2] * GRAVITY_FILTER + vectorValues[2] * (1 - GRAVITY_FILTER);

            // Remove the gravity contribution with the high-pass filter.
            mLinearAcceleration[0] = vectorValues[0] - gVector[0];
            mLinearAcceleration[1] = vectorValues[1] - gVector[1];
            mLinearAcceleration[2] = vectorValues[2] - gVector[2];

            checkShake();

            gX = gVector[0];
            gY = gVector[1];
            gZ = gVector[2];

            gSum = Math.sqrt((gX * gX) + (gY * gY) + (gZ * gZ));
            // Skips normalising a gravity estimate that is all zero.
            if (gSum != 0) {
                gX = (float) (gX / gSum);
                gY = (float) (gY / gSum);
                gZ = (float) (gZ / gSum);
            }

            // Lying flat gives roll 0. The 15 degree pitch offset makes a wrist tilted 15 degrees
            // read as level.
            roll = Math.atan2(gX, gZ) * RAD_TO_DEG;
            pitch = Math.atan2(gY, Math.sqrt((gX * gX) + (gZ * gZ))) * RAD_TO_DEG;
            pitch -= 15;

            // fix the limit values
            pitch = pitch > MAX_VAL_ROT 	? MAX_VAL_ROT 	: pitch;
            pitch = pitch < -MAX_VAL_ROT	? -MAX_VAL_ROT 	: pitch;

            roll = roll > MAX_VAL_ROT 	? MAX_VAL_ROT 	: roll;
            roll = roll < -MAX_VAL_ROT	? -MAX_VAL_ROT : roll;

            dgX = roll - lastRotations[0];
            dgY = pitch - lastRotations[1];

            // Near vertical, gX and gZ approach zero and atan2 becomes unstable, so roll changes
            // are ignored.
            if(gY>0.99){
                dgX = 0;
            }

            if(dgX > 180) dgX = 0;
            if(dgX < -180) dgX = 0;

            if(dgY > 180) dgY = 0;
            if(dgY < -180) dgY = 0;

            lastRotations[0] = roll;
            lastRotations[1] = pitch;

            // only publish values when the rotation changed
            if(dgX != 0 || dgY != 0) {
                diffValues[0] = roll;
                diffValues[1] = pitch;
            }
        }

        private void checkShake() {
            // Uses the largest signed component, so a swing only in negative directions doesn't
            // count.
            float maxAcceleration = getMaxCurrentLinearAcceleration();
            // Start counting if acceleration is bigger than what is required
            if(maxAcceleration > MIN_SHAKE_ACCELERATION)
            {
                long now = System.currentTimeMillis();
                if(startTime == 0)
                {
                    startTime = now;
                }
                long elapsedTime = now - startTime;
                // Once the window expires, the count restarts and this sample isn't counted.
                if(elapsedTime > MAX_SHAKE_DURATION)
                {
                    resetShakeDetection();
                }
                else
                {
                    moveCount++;
                    // The fifth qualifying sample inside the window fires the shake.
                    if(moveCount > MIN_MOVEMENTS) //more than minimal shake
                    {
                        Log.d("SHAKE", "SHAKE DETECTED");
                        mShakeListener.onShake();
                        resetShakeDetection();
                    }
                }
            }
        }

        private float getMaxCurrentLinearAcceleration() {
            // Start by setting the value to the x value
            float maxLinearAcceleration = mLinearAcceleration[0];

            // Check if the y value is greater
            if(mLinearAcceleration[1] > maxLinearAcceleration)
            {
                maxLinearAcceleration = mLinearAcceleration[1];
            }
            // Check if the z value is greater
            if(mLinearAcceleration[2] > maxLinearAcceleration)
            {
                maxLinearAcceleration = mLinearAcceleration[2];
            }

            // Return the greatest value
            return maxLinearAcceleration;
        }

        private void resetShakeDetection() {
            startTime = 0;
            moveCount = 0;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MSG_UPDATE_VALUES:
                    onSensorChangedEvent( (float[]) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    private SensorEventListener mySensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Posts a copy of the raw values to the handler instead of filtering here; the framework
            // reuses the event's array for later samples.
            Message.obtain(mHandlerSensor ,MSG_UPDATE_VALUES, event.values.clone())
                    .sendToTarget();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };
}
