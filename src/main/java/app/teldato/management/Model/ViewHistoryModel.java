package app.teldato.management.Model;

public class ViewHistoryModel {
}
