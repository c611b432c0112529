package br.com.selrino.gestor.model.single;

/**
 * A reserved RPS (provisional service receipt) number within a series. The series is the user
 * code.
 */
public class Rps {

    private String series;
    private int number;

    public Rps(String series, int number) {
        this.series = series;
        this.number = number;
    }

    public String getSeries() {
        return series;
    }

    public int getNumber() {
        return number;
    }
}
