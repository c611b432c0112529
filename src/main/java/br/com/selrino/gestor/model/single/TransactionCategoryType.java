/*
 * Pairs a category source with a transaction type, both enum values fixed by the constructor; with
 * no setters and no equals override, two instances holding the same pair are still distinct
 * objects.
 */
package br.com.selrino.gestor.model.single;

import br.com.selrino.gestor.enums.EnumCategorySource;
import br.com.selrino.gestor.enums.EnumTransactionType;

public class TransactionCategoryType {

    private EnumCategorySource categorySource;
    private EnumTransactionType transactionType;

    public TransactionCategoryType(EnumCategorySource categorySource, EnumTransactionType transactionType) {
        this.categorySource = categorySource;
        this.transactionType = transactionType;
    }

    public EnumCategorySource getCategorySource() {
        return categorySource;
    }

    public EnumTransactionType getTransactionType() {
        return transactionType;
    }
}
