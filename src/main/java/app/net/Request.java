package app.net;

/**
 * The request a Response answers.
 */
public class Request {
}
