/*
 * A plain holder with a getter and a setter for each of the three parts of an answer.
 */
package cn.garromex.www0315cn.helper.message;

/**
 * The envelope of every answer of the server: status 0 is success, error the message, data the payload.
 */
public class ApiResponseObj {
    private int status;
    private String error;
    /**
     * Typed as Object, so a caller must check or convert the payload into a concrete model before
     * it can use it.
     */
    private Object data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
