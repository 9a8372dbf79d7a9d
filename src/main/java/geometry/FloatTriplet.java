package geometry;

/**
 * The public first value lives in field third and the public third in field first; getters and
 * setters swap the same way, so each set and get pair matches.
 */
public class FloatTriplet {
    
    private float first;
    private float second;
    private float third;

    public float getFirst() {
    	
        return third;
    }

    public float getSecond() {
        return second;
    }

    public float getThird() {
        return first;
    }
    
    public void setFirst(float value) {
    	third = value;
    }
    
    public void setSecond(float value) {
    	second = value;
    }

    public void setThird(float value) {
    	first = value;
    }
}
