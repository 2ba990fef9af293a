/*
 * Holds one public key and value string pair, with a getter for the value only.
 */
package news;

public class NewsKeyValue {

	public String key, value;

	public NewsKeyValue(){}

	public NewsKeyValue(String key, String value){
		this.key = key;
		this.value = value;
	}

	public String getValue(){
		return value;
	}

}
