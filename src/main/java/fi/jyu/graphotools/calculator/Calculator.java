package fi.jyu.graphotools.calculator;

import java.util.ArrayList;
import java.util.List;

   /**
    * <p>
    * Parses a formula text into an <code>Entity</code> and exposes the calculated
    * values of its parts. If parsing fails, <code>isValid</code> is false and
    * <code>errorMessage</code> holds the reason.
    * </p>
    */
public class Calculator{
    
    private Entity content;
    public final boolean isValid;
    public final String errorMessage;
    
    private Calculator(){
        isValid = false;
        errorMessage = null;
        
    }
    public Calculator(String contenti){
        
        String tempMessage = null;
        boolean tempvalid = true;
        // Entity signals parse failures by throwing Error; catching it leaves content null and
        // isValid false.
        try{
            content = new Entity(contenti);
        }catch (Error e){
            tempMessage = e.getMessage();
            tempvalid = false;
            
        } finally {
            isValid = tempvalid;
            errorMessage = tempMessage;
        }
    }

    public List<Long> getLongValues() {
    	ArrayList<Long> values = new ArrayList<Long>();
    	if(isValid){
    	// After full parsing each side holds a single Number with its value, so element 0 of each
    	// side is that side's result, rounded to the nearest long.
    	for(ArrayList<FormulaComponent> component : content.copy()){
    		values.add(
    				((Number)component.get(0)).getLongValue());
    	}
    	return values;
    	}else
	return values;
    
     }
    
    public boolean areEqual(){
    	return isValid && content.areEqual();
    }
    
	public Long getLongValue() {
		// Null when the text did not parse or the sides differ by more than the tolerance used in
		// Entity.areEqual.
		if(areEqual()){
			return getLongValues().get(0);
		}else
		return null;
	}
	
}
