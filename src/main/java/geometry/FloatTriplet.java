/*
 * Holds three float values, first, second and third, each read and written through its own getter
 * and setter with no checks on the values.
 */
package geometry;

public class FloatTriplet {
    
    private float first;
    private float second;
    private float third;

    public float getFirst() {
    	
        return first;
    }

    public float getSecond() {
        return second;
    }

    public float getThird() {
        return third;
    }
    
    public void setFirst(float value) {
    	first = value;
    }
    
    public void setSecond(float value) {
    	second = value;
    }

    public void setThird(float value) {
    	third = value;
    }
}
