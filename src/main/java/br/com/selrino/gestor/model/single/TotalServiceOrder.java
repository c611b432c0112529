/*
 * Accumulates an amount total and an occurrence count for one integer id, optionally labelled with
 * a description, through addToTotal and addToCount.
 */
package br.com.selrino.gestor.model.single;

public class TotalServiceOrder {

    private Double total;
    private Integer count;
    private Integer id;
    private String description;

    public TotalServiceOrder() {
        this.total = 0.0;
        // Both id and count become 0 through the chained assignment, which makes addToCount usable
        // right away.
        this.id = this.count = 0;
    }

    public TotalServiceOrder(Double total, Integer count, Integer id) {
        this.total = total;
        this.count = count;
        this.id = id;
    }

    /**
     * Count stays null here and in the description constructor; addToCount then fails on unboxing
     * until setCount gives it a value.
     */
    public TotalServiceOrder(Double total, Integer id) {
        this.total = total;
        this.id = id;
    }

    public TotalServiceOrder(Double total, String description, Integer id) {
        this.total = total;
        this.description = description;
        this.id = id;
    }

    public Double getTotal() {
        return total;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Adds the argument to the boxed total, e.g. 3.0 then 4.5 turns 0.0 into 7.5; a null argument
     * throws NullPointerException.
     */
    public void addToTotal(Double total) {
        this.total += total;
    }

    public void addToCount() {
        this.count += 1;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
