/*
 * Named transaction fields; getName returns each constant's declared name.
 */
package com.lanranex.ecoa10.helper;

public enum TransactionField
{
	TRANSACTION_TYPE,
	AMOUNT,
	OPERATION_NUMBER,
    AUTHORIZATION_CODE, 	
  	TRANSACTION_DATE,
    PUP_BOX;
 
 	public String getName()
	{
   		return name();
 	}
}
