package com.lorlabex.tools.http;

/** A body sent as JSON (application/json): its text is given by json(). */
public class KGJsonBody extends KGRequestBody {
}
