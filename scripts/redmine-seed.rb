# Prepares a local Redmine for trying the app: turns the REST API on, requires a login (so wrong
# credentials get 401), gives user "admin" the password "adminadmin" and makes project "Demo" with
# three issues assigned to admin. Run it with Redmine's `rails runner` (see README.md).
Setting.rest_api_enabled = "1"
Setting.login_required = "1"

admin = User.find_by_login("admin")
admin.password = "adminadmin"
admin.password_confirmation = "adminadmin"
admin.must_change_passwd = false
admin.save!

demo = Project.find_by(identifier: "demo")
demo ||= Project.create!(name: "Demo", identifier: "demo", tracker_ids: Tracker.pluck(:id),
                         enabled_module_names: %w[issue_tracking time_tracking])

["Fix login page", "Write release notes", "Speed up search"].each do |subject|
  next if Issue.exists?(subject: subject)
  Issue.create!(project: demo, tracker: demo.trackers.first, subject: subject, author: admin,
                assigned_to: admin, priority: IssuePriority.first, status: IssueStatus.first)
end
Issue.order(:id).each { |issue| puts "##{issue.id} #{issue.subject}" }
